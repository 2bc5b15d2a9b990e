/*
 * Checks that ShellSettingsPage loads the application's shell settings into its panel and that
 * apply writes the edited values back, so a new ConnectionEntry reports the applied executable.
 * The settings folder is moved to a temporary one for the class, and the page is built in a real
 * SWT shell.
 */
package t3.utils.connman.shellsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.ConnectionEntry;
import t3.utils.mongoshell.ShellExecutables;
import t3.utils.settings.AppSettings;

class ShellSettingsPageTest {

    @BeforeAll
    static void settingsFolder(@TempDir Path folder) {
        System.setProperty("t3.settings.folder", folder.toString());
    }

    @Test
    void appliedSettingsAreTheShellThatConnectionsRun() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setShellExecutable(ShellExecutables.custom("/opt/shells/mongo"), false);
        Shell shell = new Shell(Display.getDefault());
        try {
            ShellSettingsPage page = new ShellSettingsPage();
            // The page's contents hold the panel as their first child; the test shares the panel's
            // package, so it can reach the panel's fields.
            ShellSettingsPanel panel = (ShellSettingsPanel) page.createContents(shell).getChildren()[0];
            page.load();
            assertEquals("/opt/shells/mongo", panel.customPathText.getText());

            panel.customPathText.setText("/opt/shells/mongosh");
            panel.mongorcButton.setSelection(true);
            panel.setMongorcPath("/home/me/.mongorc.js");
            page.apply();

            // A fresh entry reports the applied path, so its shell settings come from the
            // application settings.
            assertEquals("/opt/shells/mongosh", new ConnectionEntry().getShellSettings().getExecutablePath());
            assertTrue(settings.isMongorcEnabled());
            assertEquals("/home/me/.mongorc.js", settings.getMongorcPath());
        } finally {
            shell.dispose();
            // AppSettings is shared, so the mongorc flag is reset for later tests.
            settings.setMongorcEnabled(false);
        }
    }
}
