/*
 * Exports documents as SQL, holding the SqlFormatOptions that, with a label built from the source,
 * form the SQL output format. toMap nests the options' own map under "sqlOptions", and fromMap,
 * called from ExportUnit.fromMap, rebuilds them through SqlFormatOptions.fromMap. Equality adds
 * the options to the base source, target and format check.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.formatoptions.SqlFormatOptions;
import t3.utils.importexport.core.context.format.OutputFormat;
import t3.utils.importexport.core.context.format.SqlOutputFormat;

public class SqlExportUnit extends FormattedExportUnit {
    /**
     * Mutable and shared by reference: ExportUnitFactory writes the default table name straight
     * into this object.
     */
    private SqlFormatOptions sqlOptions;

    public SqlExportUnit() {
        super(ExportFormat.SQL);
        this.sqlOptions = new SqlFormatOptions();
    }

    public SqlExportUnit(UUID unitId, ExportSource source, ExportTarget target,
                         boolean incrementalExecutionEnabled, String pyloFieldName, SqlFormatOptions sqlOptions) {
        super(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, ExportFormat.SQL);
        // Takes the given options object as is, without copying it.
        this.sqlOptions = sqlOptions;
    }

    public SqlFormatOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlFormatOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public OutputFormat createFormatOptions() {
        // The label joins the source's type name and name with ": ", so a type T and a name N give
        // "T: N"; the source must be set.
        return new SqlOutputFormat(getSource().getTypeName() + ": " + getSource().getName(), sqlOptions);
    }

    @Override
    public String getFileExtension() {
        return ".sql";
    }

    @Override
    protected Document buildUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The options are nested as their own map so that fromMap can hand that map to
        // SqlFormatOptions.fromMap.
        map.put("sqlOptions", sqlOptions.toMap());
        return map;
    }

    public static SqlExportUnit fromMap(UUID unitId, ExportSource source,
                                        ExportTarget target,
                                        boolean incrementalExecutionEnabled,
                                        String pyloFieldName,
                                        Map map) {
        return new SqlExportUnit(unitId, source, target, incrementalExecutionEnabled,
                pyloFieldName, SqlFormatOptions.fromMap((Map)map.get("sqlOptions")));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SqlExportUnit that = (SqlExportUnit) o;
        // Units with the same base fields are equal only if their options are equal by
        // SqlFormatOptions.equals.
        return Objects.equals(sqlOptions, that.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }
}
