/*
 * On widget selection, asks the main window to run the action for the RESCHEMA task type, reaching
 * the window through AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.schedule.TaskType;

class OpenReschemaListener extends SelectionAdapter {
    final AppWindowHolder owner;


    OpenReschemaListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.runAction(TaskType.RESCHEMA);
    }
}
