/*
 * Drives ExportOptionsDialog without blocking. A file name containing a slash disables OK, while a
 * placeholder name plus the cursor-timeout box enables it again and shows up in buildSettings. Set
 * as default stores both, so a freshly constructed ExportSettings reads them back. The settings
 * folder property points at a temporary folder, so those stored defaults stay inside the test.
 */
package t3.utils.export.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.export.ExportSettings;
import t3.utils.importexport.PlaceholderNames;

class ExportOptionsDialogTest {

    /**
     * Searches the widget tree depth-first for the first Button whose text matches exactly; it
     * returns null when there is none, so a missing button surfaces as a NullPointerException at
     * the caller.
     */
    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            Button found = child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void aFileNameTheSystemRefusesBlocksOkAndTheEditedOptionsAreReturnedAndKeptForNewTabs(@TempDir Path settingsFolder) {
        // This is set before the dialog or any ExportSettings exists, so saved defaults go to this
        // folder.
        System.setProperty("t3.settings.folder", settingsFolder.toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            ExportOptionsDialog dialog = new ExportOptionsDialog(shell, new ExportSettings(System.getProperty("java.io.tmpdir"), "_", false, PlaceholderNames.EXPORT_SOURCE, false), false);
            // Without this, open would run the event loop until the dialog closed and the test
            // would never continue.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Button ok = button(dialog.getShell(), IDialogConstants.OK_LABEL);

            dialog.fileNameField.setText("a/b");
            assertFalse(ok.isEnabled());

            dialog.fileNameField.setText("${date}-export");
            dialog.disableTimeoutCheck.setSelection(true);
            // setSelection sends no Selection event, so one is sent by hand for the dialog to
            // notice the change.
            dialog.disableTimeoutCheck.notifyListeners(SWT.Selection, new Event());
            assertTrue(ok.isEnabled());
            ExportSettings settings = dialog.buildSettings();
            assertEquals("${date}-export", settings.getDefaultFilePlaceholder());
            assertTrue(settings.disableCursorTimeout);

            // A new ExportSettings still has the EXPORT_SOURCE placeholder here, so the later
            // check proves that the button stored the value.
            assertEquals(PlaceholderNames.EXPORT_SOURCE, new ExportSettings().getDefaultFilePlaceholder());
            button(dialog.getShell(), "Set as default").notifyListeners(SWT.Selection, new Event());
            assertEquals("${date}-export", new ExportSettings().getDefaultFilePlaceholder());
            assertTrue(new ExportSettings().disableCursorTimeout);
            dialog.close();
        } finally {
            shell.dispose();
        }
    }
}
