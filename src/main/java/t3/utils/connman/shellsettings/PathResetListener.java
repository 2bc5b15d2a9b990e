/*
 * When the PATH radio is chosen, disables the custom path field and its browse bar, then
 * re-evaluates whether the version combo may be used.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathResetListener extends SelectionAdapter {
    final ShellSettingsPanel panel;

    PathResetListener(ShellSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.setCustomEnabled(false);
        this.panel.updateControlStates();
    }
}
