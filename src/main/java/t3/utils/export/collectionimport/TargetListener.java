/*
 * Describes the collection import tab's target for a selector, reading the tab's targetConnection,
 * targetDatabase and targetCollection on every call.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.ExportHelper;

/**
 * The target collection of the collection import tab, as its collection selector shows it.
 */
class TargetListener implements ExportHelper {

    final CollectionImportTab tab;

    TargetListener(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDescription() {
        // While any of the three is null this is empty and getMissingTargetMessage gives the
        // prompt; database shop with collection orders gives shop.orders.
        return getMissingTargetMessage() != null ? "" : tab.targetDatabase + "." + tab.targetCollection;
    }

    @Override
    public String getTargetName() {
        return tab.targetConnection == null ? null : tab.targetConnection.getConnectionEntry().getName();
    }

    @Override
    public String getMissingTargetMessage() {
        return tab.targetConnection == null || tab.targetDatabase == null || tab.targetCollection == null ? "Select target collection" : null;
    }
}
