/*
 * Runs the given Runnable on each widget selection. It has no null check, so the action must not
 * be null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    
    final CollectionSelector          owner;
    
    final Runnable          action;
    
    RunnableSelectionListener(CollectionSelector owner, Runnable action) {
        this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
    	action.run();
	}
}
