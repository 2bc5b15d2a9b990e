/*
 * Logs a toolbar click under the users icon's id, then opens the users tab through the AppContext.
 * Logging comes first, so the click is recorded even if opening the tab throws.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ToolbarLogUsersListener extends SelectionAdapter {
    final AppContext owner;


    ToolbarLogUsersListener(AppContext owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.USERS.getId());
        owner.openUsersTab();
    }
}
