/*
 * Sets the insertion mode whose long description matches the combo text. Each constructor fills
 * one of the two tab references and leaves the other null, so only that tab is updated. The
 * archive tab is then only marked unsaved, while the collection tab is marked dirty and refreshed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.InsertionMode;

/**
 * Sets the insertion mode chosen in the combo (its long description).
 */
class InsertionModeListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    final CollectionImportTab collectionTab;

    InsertionModeListener(ArchiveImportTab panel) {
        this.panel = panel;
        this.collectionTab = null;
    }

    InsertionModeListener(CollectionImportTab collectionTab) {
        this.panel = null;
        this.collectionTab = collectionTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // When no description matches the combo text, nothing changes and nothing is marked.
        for (InsertionMode mode : InsertionMode.values()) {
            if (panel != null && mode.toLongDescription().equals(panel.insertionModeCombo.getText())) {
                panel.insertionMode = mode;
                panel.markUnsaved();
            }
            if (collectionTab != null && mode.toLongDescription().equals(collectionTab.insertionModeCombo.getText())) {
                collectionTab.insertionMode = mode;
                collectionTab.markDirtyAndRefresh();
            }
        }
    }
}
