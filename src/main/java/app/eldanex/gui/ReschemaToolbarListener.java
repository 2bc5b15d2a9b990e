/*
 * Handles the reschema toolbar button: it logs the click under the RESCHEMA icon id, then asks the
 * AppContext to run the RESCHEMA task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.schedule.TaskType;
import t3.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ReschemaToolbarListener extends SelectionAdapter {
    
    final AppContext owner;
    
    ReschemaToolbarListener(AppContext owner) {
        this.owner  = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Logging comes first, so the click is recorded before the action runs.
        UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.RESCHEMA.getId());
        owner.runAction(TaskType.RESCHEMA);
    }
    
}
