package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.prefs.PreferenceService;
import t3.utils.settings.Settings;

class MessageDialogsTest {

    @Test
    void anAnswerKeptWithDoNotAskAgainIsGivenWithoutAsking(@TempDir Path settings) {
        System.setProperty(Settings.FOLDER_PROPERTY, settings.toString());
        try {
            PreferenceService.getInstance().node("dialogs").put("ExportTab::executeDialog", 0);

            int answer = MessageDialogs.openWithToggle(null, "Run export task", "Run the units?", MessageDialog.WARNING,
                "ExportTab::executeDialog", new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1);

            assertEquals(0, answer);
        } finally {
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
