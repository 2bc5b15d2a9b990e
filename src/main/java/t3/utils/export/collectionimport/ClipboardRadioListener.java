package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the CSV text from the clipboard when its radio button is chosen.
 */
class ClipboardRadioListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    ClipboardRadioListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT also sends a selection event to the radio being turned off, so only the newly
        // selected one acts.
        if (((org.eclipse.swt.widgets.Button) event.widget).getSelection()) {
            panel.selectClipboard();
        }
    }
}
