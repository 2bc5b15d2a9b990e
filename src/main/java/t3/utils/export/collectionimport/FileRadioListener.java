package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reads the CSV file of the file field when its radio button is chosen.
 */
class FileRadioListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    FileRadioListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT sends a selection event both to the radio being unchecked and to the one being
        // checked. Only the checked radio reads the file.
        if (((org.eclipse.swt.widgets.Button) event.widget).getSelection()) {
            panel.selectFile(true);
        }
    }
}
