/*
 * Builds the target selector's text from the tab's live state. It reads the tab's target
 * connection and import unit on every call and keeps no copies of them.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.ExportHelper;

/**
 * What the target selector of a SQL import tab shows: the target connection and collection.
 */
class TargetModel implements ExportHelper {

    final SqlImportTab tab;

    TargetModel(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDescription() {
        // With no connection or no collection the description is empty. Otherwise it is
        // database.collection, for example shop.orders.
        if (tab.targetConnection == null || tab.importUnit.getTargetCollection() == null) {
            return "";
        }
        return tab.importUnit.getTargetDatabase() + "." + tab.importUnit.getTargetCollection();
    }

    @Override
    public String getTargetName() {
        return tab.targetConnection == null ? null : tab.targetConnection.getConnectionEntry().getName();
    }

    @Override
    public String getMissingTargetMessage() {
        // A null message means a connection has been chosen and nothing is missing.
        return tab.targetConnection == null ? "Select target connection" : null;
    }
}
