/*
 * Listener for the reload button: each click refreshes the import tab's preview and then marks the
 * tab unsaved.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    ReloadListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refreshPreview();
        panel.markUnsaved();
    }

}
