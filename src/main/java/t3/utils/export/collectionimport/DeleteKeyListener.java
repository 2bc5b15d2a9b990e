/*
 * Key listener on the import table that runs the owner's delete callback when the typed character
 * is the Delete key and ignores every other key.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {

    final JsonImportTable owner;

    DeleteKeyListener(JsonImportTable owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {

        if (e.character == SWT.DEL) {
            owner.onDelete.run();
        }
    }
}
