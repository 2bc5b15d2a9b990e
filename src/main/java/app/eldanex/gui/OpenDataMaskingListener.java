/*
 * On widget selection, asks the main window to run the action for the DATA_MASKING task type,
 * reaching the window through AppWindowHolder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.schedule.TaskType;

class OpenDataMaskingListener extends SelectionAdapter {
    final AppWindowHolder owner;


    OpenDataMaskingListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.runAction(TaskType.DATA_MASKING);
    }
}
