/*
 * Describes the collection import tab's source for a selector, reading the tab's sourceConnection,
 * sourceDatabase and sourceCollection on every call.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.ExportHelper;

/**
 * The source collection of the collection import tab, as its collection selector shows it.
 */
class SourceListener implements ExportHelper {

    final CollectionImportTab tab;

    SourceListener(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDescription() {
        // While any of the three is null this is empty and getMissingTargetMessage gives the
        // prompt; database shop with collection orders gives shop.orders.
        return getMissingTargetMessage() != null ? "" : tab.sourceDatabase + "." + tab.sourceCollection;
    }

    @Override
    public String getTargetName() {
        return tab.sourceConnection == null ? null : tab.sourceConnection.getConnectionEntry().getName();
    }

    @Override
    public String getMissingTargetMessage() {
        return tab.sourceConnection == null || tab.sourceDatabase == null || tab.sourceCollection == null ? "Select source collection" : null;
    }
}
