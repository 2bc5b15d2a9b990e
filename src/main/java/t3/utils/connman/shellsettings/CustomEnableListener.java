/*
 * When the custom radio is chosen, enables the path field and its browse bar, then re-evaluates
 * whether the version combo may be used.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomEnableListener extends SelectionAdapter {
    final ShellSettingsPanel panel;

    CustomEnableListener(ShellSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.setCustomEnabled(true);
        this.panel.updateControlStates();
    }
}
