/*
 * Copies the checkbox state into useIndexHint. updateEnabledState then enables or disables all
 * option rows and recomputes the hint before state is recorded and listeners run.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseHintToggleListener extends SelectionAdapter {
    
    final IndexHintComposite owner;
    
    UseHintToggleListener(IndexHintComposite owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.useIndexHint = owner.indexHintCheckbox.getSelection();
        owner.updateEnabledState();
        owner.stateChanged();
        owner.fireChangeListeners();
    }
    
}
