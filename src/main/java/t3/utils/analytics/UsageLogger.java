/*
 * Records how the program is used as info lines in its log through tinylog. Every public method
 * hands a fixed event name, plus any details it was given, to one private formatter, so all events
 * share one line layout. Only the single shared instance exists, since the constructor is private.
 */
package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Usage events. They are written to the program's log only; nothing is sent anywhere.
 */
public final class UsageLogger {

    /**
     * The one instance callers use; the private constructor below keeps any other from being made.
     */
    public static final UsageLogger INSTANCE = new UsageLogger();

    private UsageLogger() {
    }

    /**
     * Each detail is rendered with Arrays.toString, which applies String.valueOf to every element.
     * A call without details prints "[]" and a null detail prints "null". For example,
     * logCollectionCount("shop", 3) writes "Usage: CollectionCount [shop, 3]".
     */
    private void log(String event, Object... details) {
        Logger.info("Usage: {} {}", event, java.util.Arrays.toString(details));
    }

    public void logDataMaskingOpened() {
        log("DataMaskingOpened");
    }

    public void logHackoladeSqlMigrationStarted() {
        log("HackoladeSqlMigrationStarted");
    }

    public void logInlineEditStarted() {
        log("InlineEditStarted");
    }

    public void logOpenedAggregationScreen() {
        log("OpenedAggregationScreen");
    }

    public void logOpenedCollectionView() {
        log("OpenedCollectionView");
    }

    public void logOpenedCollectionViewCustomPageSize() {
        log("OpenedCollectionViewCustomPageSize");
    }

    public void logOpenedConnectionFromToolbarDropDown() {
        log("OpenedConnectionFromToolbarDropDown");
    }

    public void logOpenedCreateView() {
        log("OpenedCreateView");
    }

    public void logOpenedDataCompareAndSync() {
        log("OpenedDataCompareAndSync");
    }

    public void logOpenedEditView() {
        log("OpenedEditView");
    }

    public void logOpenedGridFsTab() {
        log("OpenedGridFsTab");
    }

    public void logOpenedIndexTab() {
        log("OpenedIndexTab");
    }

    public void logOpenedIntelliShell() {
        log("OpenedIntelliShell");
    }

    public void logOpenedMapReduceScreen() {
        log("OpenedMapReduceScreen");
    }

    public void logOpenedMigrationFromSqlTab() {
        log("OpenedMigrationFromSqlTab");
    }

    public void logOpenedMigrationToSqlTab() {
        log("OpenedMigrationToSqlTab");
    }

    public void logOpenedReferenceView() {
        log("OpenedReferenceView");
    }

    public void logOpenedRolesTab() {
        log("OpenedRolesTab");
    }

    public void logOpenedSchemaExplorer() {
        log("OpenedSchemaExplorer");
    }

    public void logOpenedSearchTab() {
        log("OpenedSearchTab");
    }

    public void logOpenedSqlImportTab() {
        log("OpenedSqlImportTab");
    }

    public void logOpenedSqlTab() {
        log("OpenedSqlTab");
    }

    public void logOpenedStoredJsManager() {
        log("OpenedStoredJsManager");
    }

    public void logOpenedUsersTab() {
        log("OpenedUsersTab");
    }

    public void logOpenedViewView() {
        log("OpenedViewView");
    }

    /**
     * The icon's id is logged as given, so a null id appears as "null".
     */
    public void logClickOnToolbarIcon(String iconId) {
        log("ClickOnToolbarIcon", iconId);
    }

    /**
     * The database object is printed through its toString, followed by the count.
     */
    public void logCollectionCount(Object database, int count) {
        log("CollectionCount", database, count);
    }

    public void logDatabaseCount(Object connection, int count) {
        log("DatabaseCount", connection, count);
    }

    public void logExecutedMigrationFromSql(Object sqlFormat) {
        log("ExecutedMigrationFromSql", sqlFormat);
    }

    /**
     * Both counts are logged in argument order after the target, for example "[target, 5, 2]".
     */
    public void logExecutedMigrationToSql(Object target, int unitCount, int incrementalUnitCount) {
        log("ExecutedMigrationToSql", target, unitCount, incrementalUnitCount);
    }

    public void logOpenExportTab(Object sources, Object selection, Object name) {
        log("OpenExportTab", sources, selection, name);
    }

    public void logExecutedExport(Object export, Object executedUnits) {
        log("ExecutedExport", export, executedUnits);
    }

    /**
     * The flag prints as true or false after the format name.
     */
    public void logExecutedImport(String format, boolean scheduled) {
        log("ExecutedImport", format, scheduled);
    }
}
