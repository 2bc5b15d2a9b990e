/*
 * Describes the CSV tab's target for a selector, reading the tab's connection, targetDatabase and
 * targetCollection on every call.
 */
package t3.utils.export.collectionimport;

import t3.utils.export.ExportHelper;

/**
 * The target collection of the CSV tab, as its collection selector shows it.
 */
class TargetSelectionHandler implements ExportHelper {

    final ArchiveImportTab tab;

    TargetSelectionHandler(ArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDescription() {
        // While any of the three is null this is empty and getMissingTargetMessage gives its
        // message; database shop with collection orders gives shop.orders.
        return getMissingTargetMessage() != null ? "" : tab.targetDatabase + "." + tab.targetCollection;
    }

    @Override
    public String getTargetName() {
        return tab.connection == null ? null : tab.connection.getConnectionEntry().getName();
    }

    @Override
    public String getMissingTargetMessage() {
        return tab.connection == null || tab.targetDatabase == null || tab.targetCollection == null ? "No target collection selected" : null;
    }
}
