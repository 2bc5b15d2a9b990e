/*
 * Opens the CSV tab's masking editor when the button is pressed, whatever the event details.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the CSV tab's field masking editor.
 */
class MaskingEditorButtonListener extends SelectionAdapter {

    final ArchiveImportTab tab;

    MaskingEditorButtonListener(final ArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openMaskingEditor();
    }
}
