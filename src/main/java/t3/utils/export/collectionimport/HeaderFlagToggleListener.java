package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HeaderFlagToggleListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    HeaderFlagToggleListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The header option is copied from the checkbox and the preview read again.
        panel.onHeaderChanged();
    }

}
