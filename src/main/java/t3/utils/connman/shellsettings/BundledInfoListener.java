/*
 * Shows an info popup when its tool item is pressed, telling the user that the bundled-shell
 * option is unavailable. The panel supplies only the parent shell, and the popup is tied to the
 * tool bar passed in.
 */
package t3.utils.connman.shellsettings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.InfoPopup;

class BundledInfoListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ShellSettingsPanel panel;

    BundledInfoListener(ShellSettingsPanel panel, ToolBar toolBar) {
        this.panel = panel;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell tip = InfoPopup.create(this.panel.getShell(), "This option is only available in versions of Studio 3T with bundled mongo shells.", 200, 200, this.toolBar);
        // Making the returned shell visible and then focusing it brings the popup up as the active
        // window.
        tip.setVisible(true);
        tip.setFocus();
    }
}
