/*
 * On each key release in the spec editor, it compares the text with the owner's lastSpec. Only on
 * a difference does it recompute, record state, notify and update lastSpec, matching the editor's
 * modify listener.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SpecKeyReleaseListener extends KeyAdapter {
    
    final IndexHintComposite owner;
    
    SpecKeyReleaseListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String currentSpec = owner.indexSpecEditor.getContent().get();
        if (! currentSpec.equals(owner.lastSpec)) {
            owner.computeHintValue();
            owner.stateChanged();
            owner.fireChangeListeners();
            owner.lastSpec = currentSpec;
        }
    }
    
}
