/*
 * Lets the user pick a custom shell executable with a file dialog. On a pick, it switches the
 * panel to the custom option and fills the custom path field.
 */
package t3.utils.connman.shellsettings;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.UiUtils;

class CustomBrowseListener extends SelectionAdapter {
    final ShellSettingsPanel panel;

    CustomBrowseListener(ShellSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        File selected = UiUtils.openFileDialog(this.panel.getShell(), "Select Executable Path", Optional.empty(), Optional.empty(), Optional.empty());
        // On a null result nothing in the panel changes.
        if (selected != null) {
            // setSelection sends no selection event, so PathResetListener and CustomEnableListener
            // do not run as a side effect of these calls.
            this.panel.pathButton.setSelection(false);
            this.panel.customButton.setSelection(true);
            this.panel.customPathText.setText(selected.getAbsolutePath());
            // Placing the caret at the end keeps the file name in view when the path is longer
            // than the field.
            this.panel.customPathText.setSelection(selected.getAbsolutePath().length());
            this.panel.customPathText.setFocus();
        }

    }
}
