/*
 * Runs the given Runnable when the widget is selected and skips it when none was given; the
 * CollectionSelector owner is only stored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionalRunnableSelectionAdapter extends SelectionAdapter {
	
    final CollectionSelector          owner;
    
    final Runnable          action;
    
    OptionalRunnableSelectionAdapter(CollectionSelector owner, Runnable action) {
        this.owner = owner;
		this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
    	// A null action makes each selection a no-op.
    	if (action != null) {
    		action.run();
    	}
    }
}
