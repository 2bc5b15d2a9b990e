/*
 * Shows an info popup beside the version selector's tool bar. Its text depends on whether bundled
 * shells exist: it either explains the version setting or notes that the setting is unavailable.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.InfoPopup;
import t3.utils.mongoshell.ShellExecutables;

class CustomInfoListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ShellSettingsPanel panel;

    CustomInfoListener(ShellSettingsPanel panel, ToolBar toolBar) {
        this.panel = panel;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String version;
        // Checked on each click rather than stored, so the message follows whatever
        // ShellExecutables reports at that moment.
        if (ShellExecutables.hasBundledShells()) {
            version = "This setting defines what version of the mongo shell\nwill be used by Studio 3T.";
        } else {
            version = "This option is only available in versions of Studio 3T with bundled mongo shell.";
        }

        // Uses the same 200 by 200 arguments and tool bar anchoring as the bundled info popup.
        Shell tip = InfoPopup.create(this.panel.getShell(), version, 200, 200, this.toolBar);
        tip.setVisible(true);
        tip.setFocus();
    }
}
