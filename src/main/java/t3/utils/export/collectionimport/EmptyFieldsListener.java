/*
 * Maps the combo's text to how the archive tab's CSV options treat empty fields. It then marks the
 * tab unsaved and updates the JSON preview.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * Sets what an empty field becomes, as the combo names it.
 */
class EmptyFieldsListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    EmptyFieldsListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        switch (panel.emptyFieldsCombo.getText()) {
        case "Import as empty string":
            panel.csvOptions.emptyFields = CsvOptions.EmptyFields.MAKE_EMPTY_STRING;
            break;
        case "Exclude":
            panel.csvOptions.emptyFields = CsvOptions.EmptyFields.EXCLUDE;
            break;
        // Any other text, including an unmatched label, falls back to MAKE_NULL.
        default:
            panel.csvOptions.emptyFields = CsvOptions.EmptyFields.MAKE_NULL;
        }
        panel.markUnsaved();
        // Unlike a delimiter change, this updates only the JSON preview and does not refresh the
        // whole preview.
        panel.updateJsonPreview();
    }
}
