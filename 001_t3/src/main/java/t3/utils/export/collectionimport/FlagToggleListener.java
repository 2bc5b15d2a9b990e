package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagToggleListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    FlagToggleListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The flag is copied from the checkbox and applied before the panel is marked dirty.
        panel.importOptions.flag = panel.flagCheckbox.getSelection();
        panel.applyOptions();
        panel.markDirty();
    }

}
