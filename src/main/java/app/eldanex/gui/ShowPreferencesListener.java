/*
 * On widget selection, opens the preferences dialog over the holder's shell with the INTELLISHELL
 * page chosen; the main window itself is not used here.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.PreferencesPage;

class ShowPreferencesListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowPreferencesListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        PreferencesDialog.open(owner.shell, PreferencesPage.INTELLISHELL);
    }
}
