package t3.tasks;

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
        return (ImportUnit) this.<ExportJob>getJob().getUnits().get(0);
    }
}
