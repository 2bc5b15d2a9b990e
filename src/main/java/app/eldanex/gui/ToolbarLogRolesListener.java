/*
 * Logs a toolbar click under the roles icon's id, then opens the roles tab through the AppContext.
 * Logging comes first, so the click is recorded even if opening the tab throws.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ToolbarLogRolesListener extends SelectionAdapter {
    final AppContext owner;


    ToolbarLogRolesListener(AppContext owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.ROLES.getId());
        owner.openRolesTab();
    }
}
