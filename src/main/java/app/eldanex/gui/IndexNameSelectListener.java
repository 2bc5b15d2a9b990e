/*
 * Handles a click on the index-name radio. It clears the other two radios by hand, switches the
 * type to INDEX_NAME, then recomputes, records state and notifies listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexNameSelectListener extends SelectionAdapter {
    
    final IndexHintComposite owner;
    
    IndexNameSelectListener(IndexHintComposite owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collectionScanButton.setSelection(false);
        owner.indexSpecButton.setSelection(false);
        owner.indexHintType = IndexHintType.INDEX_NAME;
        // Enables only the name combo and recomputes the hint before listeners see it.
        owner.updateComboEnabled();
        owner.stateChanged();
        owner.fireChangeListeners();
    }
    
}
