/*
 * Handles a click on the specification radio. It clears the other two radios by hand, switches the
 * type to INDEX_SPEC_DOC, then recomputes, records state and notifies listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSpecSelectListener extends SelectionAdapter {
    
    final IndexHintComposite owner;
    
    IndexSpecSelectListener(IndexHintComposite owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collectionScanButton.setSelection(false);
        owner.indexNameButton.setSelection(false);
        owner.indexHintType = IndexHintType.INDEX_SPEC_DOC;
        // Enables only the editor and recomputes the hint, which may set an error message.
        owner.updateComboEnabled();
        owner.stateChanged();
        owner.fireChangeListeners();
    }
    
}
