/*
 * Opens a file dialog to choose a mongorc.js script, starting from the current path text or the
 * user's home directory. On a pick, it ticks the mongorc option, then fills and enables its path
 * field.
 */
package t3.utils.connman.shellsettings;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.UiUtils;

class MongorcBrowseListener extends SelectionAdapter {
    final ShellSettingsPanel panel;

    MongorcBrowseListener(ShellSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null or empty field falls back to the user.home system property. For example, an empty
        // field starts the dialog from home, while "/tmp/rc.js" is passed through unchanged.
        String mongorcPath = Strings.isNullOrEmpty(this.panel.mongorcPathText.getText()) ? System.getProperty("user.home") : this.panel.mongorcPathText.getText();
        // Filter patterns and labels are parallel arrays: "*.js" pairs with the JavaScript label
        // and "*" with All Files.
        File selected = UiUtils.openFileDialog(this.panel.getShell(), "Select mongorc.js Path", Optional.of(new String[]{"*.js", "*"}), Optional.of(new String[]{"JavaScript File (*.js)", "All Files (*.*)"}), Optional.of(mongorcPath));
        if (selected != null) {
            this.panel.mongorcButton.setSelection(true);
            this.panel.mongorcPathText.setText(selected.getAbsolutePath());
            this.panel.mongorcPathText.setSelection(selected.getAbsolutePath().length());
            // Ticking the box through setSelection fires no event, so MongorcToggleListener does
            // not run and the text field is enabled here. The browse bar needs no change, since
            // this item sits on it and was clickable.
            this.panel.mongorcPathText.setEnabled(true);
            this.panel.mongorcButton.setSelection(true);
            this.panel.mongorcPathText.setFocus();
        }

    }
}
