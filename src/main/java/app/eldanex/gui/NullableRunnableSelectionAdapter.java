package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A version of {@link RunnableSelectionAdapter} that is tolerant to a {@code null} runnable.
 */
class NullableRunnableSelectionAdapter extends SelectionAdapter {
    
    final CollectionSelector          owner;
    
    final Runnable          action;
    
    NullableRunnableSelectionAdapter(CollectionSelector owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (action != null) {
            action.run();
        }
    }
}
