package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps dotted field names flat, or makes embedded documents of them again.
 */
class InferStructureListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    InferStructureListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The checkbox state goes straight into csvOptions; the preview refresh comes after, so it
        // uses the new value.
        panel.csvOptions.doNotInferStructure = panel.inferStructureCheckbox.getSelection();
        panel.markUnsaved();
        panel.updateJsonPreview();
    }
}
