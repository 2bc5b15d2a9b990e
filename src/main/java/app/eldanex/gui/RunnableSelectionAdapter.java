package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A version of {@link SelectionAdapter} that has its actual action as a runnable member.
 */
class RunnableSelectionAdapter extends SelectionAdapter {
    
    final CollectionSelector          owner;
    
    final Runnable          action;
    
    RunnableSelectionAdapter(CollectionSelector owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
    
}
