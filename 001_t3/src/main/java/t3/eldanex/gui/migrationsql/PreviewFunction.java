package t3.eldanex.gui.migrationsql;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.PreviewListener;

/** Refreshes the tab as each unit of a migration or preview ends. */
class PreviewFunction implements PreviewListener {

    final MigrationToSqlTab tab;

    PreviewFunction(MigrationToSqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void onUnitMessage(ExportUnit unit, String message) {
        tab.scheduleRefresh();
    }

    @Override
    public void onUnitError(ExportUnit unit, Throwable error) {
        tab.scheduleRefresh();
    }
}
