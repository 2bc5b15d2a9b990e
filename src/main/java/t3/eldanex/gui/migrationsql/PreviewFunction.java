package t3.eldanex.gui.migrationsql;

import t3.utils.importexport.RunningJobs;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.PreviewListener;

/** Refreshes the tab as each unit of a migration or preview ends, and releases the run's mark (as MigrationReleaseListener does). */
class PreviewFunction implements PreviewListener {

    final MigrationToSqlTab tab;

    PreviewFunction(MigrationToSqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void onUnitMessage(ExportUnit unit, String message) {
        // The owner's run mark is released both when a unit ends with a message and when it ends
        // with an error, so a failing unit still frees it.
        RunningJobs.getInstance().finish(unit.getOwner().getId());
        tab.scheduleRefresh();
    }

    @Override
    public void onUnitError(ExportUnit unit, Throwable error) {
        RunningJobs.getInstance().finish(unit.getOwner().getId());
        tab.scheduleRefresh();
    }
}
