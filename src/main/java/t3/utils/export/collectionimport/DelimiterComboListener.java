/*
 * Sets the archive tab's CSV delimiter from the combo's text by matching each CsvDelimiter's
 * description. "Other" takes the first character of the field beside it. Every selection then
 * marks the tab unsaved and refreshes the preview.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvDelimiter;

/**
 * Sets the delimiter chosen by name; "Other" takes the character of the text field beside it.
 */
class DelimiterComboListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    DelimiterComboListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String item = panel.delimiterCombo.getText();
        for (CsvDelimiter delimiter : CsvDelimiter.values()) {
            if (delimiter.getDescription().equals(item)) {
                panel.csvOptions.delimiter = delimiter.getDelimiter();
            }
        }
        // With "Other" and an empty field, the delimiter stays as it was; for input "||" only '|'
        // is used.
        if ("Other".equals(item) && !panel.otherDelimiterText.getText().isEmpty()) {
            panel.csvOptions.delimiter = panel.otherDelimiterText.getText().charAt(0);
        }
        panel.markUnsaved();
        panel.refreshPreview();
    }
}
