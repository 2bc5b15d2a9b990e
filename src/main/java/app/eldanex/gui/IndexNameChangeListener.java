/*
 * Reacts to a new pick in the index-name combo. The hint type does not change, so it only
 * recomputes the hint, records state and notifies the change listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexNameChangeListener extends SelectionAdapter {
    
    final IndexHintComposite owner;
    
    IndexNameChangeListener(IndexHintComposite owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.computeHintValue();
        owner.stateChanged();
        owner.fireChangeListeners();
    }
    
}
