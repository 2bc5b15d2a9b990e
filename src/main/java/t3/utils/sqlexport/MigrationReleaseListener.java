/*
 * Releases the running-job mark of a unit's owner through RunningJobs.finish whenever the unit
 * reports either a done message or an error, so the job can be started again.
 */
package t3.utils.sqlexport;

import t3.utils.importexport.RunningJobs;

class MigrationReleaseListener implements PreviewListener {
    final PreviewRunner migrator;

    MigrationReleaseListener(PreviewRunner migrator) {
        this.migrator = migrator;
    }

    @Override
    public void onUnitMessage(ExportUnit unit, String message) {
        RunningJobs.getInstance().finish(unit.getOwner().getId());
    }

    @Override
    public void onUnitError(ExportUnit unit, Throwable error) {
        RunningJobs.getInstance().finish(unit.getOwner().getId());
    }
}
