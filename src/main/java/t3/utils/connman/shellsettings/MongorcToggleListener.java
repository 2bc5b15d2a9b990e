/*
 * Keeps the mongorc path field and its browse bar enabled exactly when the mongorc check box is
 * ticked, reading the box state after each toggle.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongorcToggleListener extends SelectionAdapter {
    final ShellSettingsPanel panel;

    MongorcToggleListener(ShellSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean enabled = this.panel.mongorcButton.getSelection();
        this.panel.mongorcPathText.setEnabled(enabled);
        this.panel.mongorcToolBar.setEnabled(enabled);
    }
}
