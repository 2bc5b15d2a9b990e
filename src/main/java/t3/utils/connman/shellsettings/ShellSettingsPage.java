/*
 * Wraps the shell settings panel as a preferences page. createContents builds the panel inside a
 * padded grid composite, load copies the stored version, executable and mongorc settings from the
 * AppSettings singleton into it, and apply writes the panel's values back. createContents must run
 * before load or apply, because both use the panel it creates.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.preferences.pages.PageResult;
import t3.utils.gui.preferences.pages.PreferencePage;
import t3.utils.settings.AppSettings;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

    public class ShellSettingsPage implements PreferencePage {
        private ShellSettingsPanel panel;

        @Override
        public Composite createContents(Composite parent) {
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(
                    GridLayoutBuilder.create()
                            .equalWidth(false)
                            .spacing(10, 10)
                            .margins(10, 10)
                            .build()
            );
            main.setLayoutData(LayoutDataBuilder.fillDefaults().build());
            this.panel = new ShellSettingsPanel(main);
            return main;
        }

        @Override
        public void load() {
            this.panel.setVersion(AppSettings.getInstance().getShellVersion());
            this.panel.selectExecutable(AppSettings.getInstance().getShellExecutable());
            this.panel.setMongorcEnabled(AppSettings.getInstance().isMongorcEnabled());
            this.panel.setMongorcPath(AppSettings.getInstance().getMongorcPath());
        }

        @Override
        public PageResult apply() {
            AppSettings.getInstance().setShellVersion(this.panel.getVersion());
            AppSettings.getInstance().setShellExecutable(this.panel.getExecutable(), true);
            // Saved as enabled only when the box is ticked and a path is present, so a ticked box
            // with an empty path is stored as disabled.
            AppSettings.getInstance().setMongorcEnabled(this.panel.isMongorcUsable());
            AppSettings.getInstance().setMongorcPath(this.panel.getMongorcPath());
            return null;
        }
    }
