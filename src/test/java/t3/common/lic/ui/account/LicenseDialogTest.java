/*
 * Opens the licence dialog and imports an empty key, then a key whose body between the markers is
 * not a valid key. It checks the error shown for each and that no key is stored.
 * LicenseDialog.show blocks, so every step is queued in advance with whenShellOpens. The My
 * License action starts the first import, each Error action schedules the next step, and the last
 * step presses OK so that show returns.
 */
package t3.common.lic.ui.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.store.LicenseStore;

class LicenseDialogTest {

    /** Imports the key through the import link and records the error message shown. */
    private static void importKey(Shell licenseDialog, String key, List<String> errors, Runnable then) {
        whenShellOpens("Import License Key", dialog -> {
            // The first text field receives the key. The other three are filled with sample
            // values.
            List<Text> fields = find(dialog, Text.class);
            fields.get(0).setText(key);
            fields.get(1).setText("Ada");
            fields.get(2).setText("Lovelace");
            fields.get(3).setText("ada@example.com");
            // Registered before OK is pressed, because the error dialog blocks inside press.
            whenShellOpens("Error", error -> {
                // Labels of 20 characters or fewer are skipped, leaving only the message text.
                find(error, Label.class).stream().map(Label::getText).filter(t -> t.length() > 20).forEach(errors::add);
                press(error, "OK");
                // The next step runs later from the event loop rather than inside this error
                // handler.
                Display.getDefault().asyncExec(then);
            });
            press(dialog, "OK");
        });
        Link importLink = find(licenseDialog, Link.class).stream()
                .filter(l -> l.getText().contains("import-standalone-key")).findFirst().orElseThrow();
        // Link selection listeners read the chosen target from event.text, so it is set to the
        // import target.
        Event event = new Event();
        event.text = "import-standalone-key";
        importLink.notifyListeners(SWT.Selection, event);
    }

    @Test
    void theDialogOpensAndRefusesAnEmptyAndACorruptedKey() {
        List<String> errors = new ArrayList<>();
        whenShellOpens("My License", dialog ->
                importKey(dialog, "", errors, () ->
                        importKey(dialog, LicenseKeys.BEGIN + "\nbm73KICiv1K1UJA9ENXtvU==\n" + LicenseKeys.END, errors,
                                () -> press(dialog, "OK"))));
        Shell shell = new Shell(Display.getDefault());
        try {
            // This call blocks until the queued steps have pressed OK in the dialog.
            LicenseDialog.show(shell, true);
        } finally {
            shell.dispose();
        }
        assertEquals(List.of("We could not find any license on your system.",
                "Your license key seems to be corrupted. Make sure you have copied all text between and including the --- markers at the start and end of the license key."),
                errors);
        // Neither refused key may have reached the store.
        assertEquals(null, LicenseStore.getInstance().get(LicenseStore.LICENSE_KEY));
    }
}
