/*
 * Builds a new export unit for the chosen export type and sets its source, which also creates the
 * unit's masking unit. SQL units also take the source's default table name, and collection units
 * get a target for the selected collection. A type with no case here ends in an
 * IllegalStateException.
 */
package t3.utils.export.unit;

import t3.utils.export.ui.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

public class ExportUnitFactory {

    public static ExportUnit createUnit(ExportSource source, ExportSelection exportSelection) {

        switch (exportSelection.getType()) {
            case JSON: {
                JsonExportUnit jsonExportUnit = new JsonExportUnit();
                jsonExportUnit.setSource(source);
                return jsonExportUnit;
            }
            case CSV: {
                CsvExportUnit unit = new CsvExportUnit();
                unit.setSource(source);
                return unit;
            }
            case MONGODUMP: {
                MongoDumpExportUnit unit = new MongoDumpExportUnit();
                unit.setSource(source);
                return unit;
            }

            case SQL: {
                SqlExportUnit sqlExportUnit = new SqlExportUnit();
                sqlExportUnit.setSource(source);
                // The default table name is written into the options object the new unit already
                // holds, so it must come after construction.
                sqlExportUnit.getSqlOptions().defaultTableName = source.getDefaultTableName();
                return sqlExportUnit;
            }

            case COLLECTION:{
                CollectionExportUnit unit = new CollectionExportUnit();
                unit.setSource(source);
                // Collection export is the only type whose target is fixed here, taken from the
                // selected collection.
                unit.setTarget(new ExportTarget(exportSelection.getCollection()));
                return unit;
            }
        }
        throw new IllegalStateException("Export unit creation for " + exportSelection.getType() + " undefined.");
    }

}
