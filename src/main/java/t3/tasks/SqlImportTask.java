package t3.tasks;

import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ImportUnit;

/**
 * A saved SQL import: the SQL import tab's job definition.
 */
public class SqlImportTask extends TaskDocument {

    public SqlImportTask(String name, Object definition) {
        super(name, definition);
    }

    /**
     * The job's SQL import unit, which names the SQL connection the import reads; the tab edits
     * the job's first unit.
     */
    public ImportUnit getSqlImportConfig() {
        // The first unit must be an ImportUnit. An empty unit list throws
        // IndexOutOfBoundsException.
        return (ImportUnit) this.<ExportJob>getJob().getUnits().get(0);
    }

    /** Run from the Tasks tab behind the licence gate of its tab. */
    @Override
    public boolean canExecute(Shell shell) {
        // The licence check comes first; when it fails, the base confirmation is never shown.
        return LicenseChecker.checkFeature(shell, LicenseFeature.SQL_IMPORT) && super.canExecute(shell);
    }

    /** Runs only while the licence has SQL import (a scheduled run asks no one). */
    @Override
    public void runJob(boolean incremental) {
        if (LicenseChecker.hasFeature(LicenseFeature.SQL_IMPORT)) {
            run(incremental);
        }
    }

    private void run(boolean incremental) {
        // The base run, as an export job with progress.
        super.runJob(incremental);
    }
}
