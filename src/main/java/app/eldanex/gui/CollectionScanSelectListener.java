/*
 * Handles a click on the collection-scan radio of an IndexHintComposite. It clears the other two
 * radios by hand, switches the hint type, then recomputes, records state and notifies listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionScanSelectListener extends SelectionAdapter {
    
    final IndexHintComposite owner;
    
    CollectionScanSelectListener(IndexHintComposite owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.indexNameButton.setSelection(false);
        owner.indexSpecButton.setSelection(false);
        owner.indexHintType = IndexHintType.COLLECTION_SCAN;
        // updateComboEnabled enables only the direction combo and recomputes the hint before
        // stateChanged and listeners see it.
        owner.updateComboEnabled();
        owner.stateChanged();
        owner.fireChangeListeners();
    }
    
}
