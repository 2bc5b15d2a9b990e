package t3.utils.export.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.export.ExportSettings;

class ExportOptionsDialogTest {

    @Test
    void aFileNameTheSystemRefusesBlocksOkAndTheEditedOptionsAreReturned() {
        Shell shell = new Shell(Display.getDefault());
        try {
            // toString tells whether OK is enabled (getButton is protected).
            ExportOptionsDialog dialog = new ExportOptionsDialog(shell, new ExportSettings(System.getProperty("java.io.tmpdir"), "_", false, "${exportSource}", false), false) {
                @Override
                public String toString() {
                    return String.valueOf(getButton(IDialogConstants.OK_ID).isEnabled());
                }
            };
            dialog.setBlockOnOpen(false);
            dialog.open();

            dialog.fileNameField.setText("a/b");
            assertEquals("false", dialog.toString(), "OK enabled");

            dialog.fileNameField.setText("${date}-export");
            dialog.disableTimeoutCheck.setSelection(true);
            dialog.disableTimeoutCheck.notifyListeners(SWT.Selection, null);
            assertEquals("true", dialog.toString(), "OK enabled");
            ExportSettings settings = dialog.buildSettings();
            assertEquals("${date}-export", settings.getDefaultFilePlaceholder());
            assertTrue(settings.disableCursorTimeout);
            dialog.close();
        } finally {
            shell.dispose();
        }
    }
}
