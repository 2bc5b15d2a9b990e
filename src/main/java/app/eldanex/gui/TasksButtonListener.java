package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Tasks: opens the saved tasks.
 */
class TasksButtonListener extends SelectionAdapter {

    final AppContext owner;

    TasksButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection opens the saved tasks; the event's details are not read.
        owner.openTasks();
    }
}
