package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.sqlexport.naming.SqlNameBuilder;

/**
 * A migration from MongoDB to SQL: one unit per collection, written straight into the SQL
 * database of the target connection or as script files into the output directory.
 */
public class MigrationJob {

    /**
     * Replaced by fromMap with the saved id; duplicate() assigns a new one.
     */
    private UUID id = UUID.randomUUID();
    /**
     * PostgreSQL until a target connection sets the format.
     */
    private SqlFormat format = SqlFormat.POSTGRESQL;
    private boolean databaseExport;
    private String outputDirectory;
    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    private ConnectionEntry sourceConnection;
    private SqlConnectionDetails targetConnection;
    private boolean defaultOption;
    private final List<ExportUnit> units = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public List<ExportUnit> getUnits() {
        // getUnits, getEntries and getAllUnits all return this same live list, so a change through
        // any of them alters the job.
        return units;
    }

    public List<ExportUnit> getEntries() {
        return units;
    }

    public List<ExportUnit> getAllUnits() {
        return units;
    }

    public void addUnit(ExportUnit unit) {
        units.add(unit);
    }

    public void insertUnits(List<ExportUnit> newUnits, int index) {
        // The index must be between 0 and the size, or addAll throws IndexOutOfBoundsException.
        units.addAll(index, newUnits);
    }

    public void removeUnit(ExportUnit unit) {
        // ExportUnit does not override equals, so the instance itself is removed.
        units.remove(unit);
    }

    /** The script file of a collection, under the output directory. */
    public static String buildFilePath(String schema, String table) {
        // For example, ("shop", "orders") gives "shop.orders_export.sql"; a null or empty schema
        // gives "orders_export.sql".
        return (schema == null || schema.isEmpty() ? "" : schema + ".") + table + "_export.sql";
    }

    /** Whether some unit has no mapping yet. */
    public boolean isPartial() {
        return units.stream().anyMatch(ExportUnit::isPending);
    }

    public SqlFormat getFormat() {
        return format;
    }

    public void setFormat(SqlFormat format) {
        this.format = format;
    }

    /** The kind of SQL database the migration writes for. */
    public SqlFormat getTarget() {
        return format;
    }

    /** Whether the licence allows migrating to that kind of database. */
    public static boolean isTargetAvailable(SqlFormat target) {
        // Because && binds tighter than ||, a format is unavailable only when it is Oracle, Sybase
        // or DB2 and its licence feature is missing; every other format is available.
        return !(target.isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)
                || target.isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)
                || target.isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2));
    }

    /**
     * What keeps the units from running, read from the given source connection (null when none
     * is open).
     */
    public List<JobError> validate(Connection source, List<ExportUnit> units) {
        // Every problem is collected, not only the first; an empty list means the units can run.
        List<JobError> errors = new ArrayList<>();
        if (source == null) {
            errors.add(new JobError("No source connection", "Connect to the MongoDB server whose collections are migrated."));
        }
        if (units.isEmpty()) {
            errors.add(new JobError("No collections", "Add at least one collection to migrate."));
        }
        // One error is added per pending unit in the given list, not in the job's own units.
        units.stream().filter(ExportUnit::isPending).forEach(unit ->
                errors.add(new JobError("Collection not mapped", "The collection " + unit.getSourceName() + " has no mapping to tables yet.")));
        // This checks the connection object, not its id, so a job loaded by fromMap reports this
        // error until setTargetConnection is called.
        if (databaseExport && targetConnection == null) {
            errors.add(new JobError("No SQL connection", "Choose the SQL database the collections are migrated into."));
        }
        // A folder name made only of whitespace counts as missing.
        if (!databaseExport && (outputDirectory == null || outputDirectory.isBlank())) {
            errors.add(new JobError("No output folder", "Choose the folder the SQL scripts are written to."));
        }
        return errors;
    }

    public static boolean isFormatAvailable(SqlFormat format) {
        return isTargetAvailable(format);
    }

    public boolean isDatabaseExport() {
        return databaseExport;
    }

    public void setDatabaseExport(boolean databaseExport) {
        this.databaseExport = databaseExport;
    }

    public boolean usesSqlConnection() {
        return databaseExport;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    /** The MongoDB connection the collections are read from. */
    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getConnectionId() {
        return sourceConnectionId;
    }

    public boolean requiresConnection() {
        return sourceConnectionId != null;
    }

    /** The SQL connection written to (database export). */
    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public ConnectionEntry getSourceConnectionInfo() {
        return sourceConnection;
    }

    public void setSourceConnection(ConnectionEntry sourceConnection) {
        this.sourceConnection = sourceConnection;
        // A null entry keeps the old id, so isConnectionLinked stays true.
        if (sourceConnection != null) {
            sourceConnectionId = sourceConnection.getId();
        }
    }

    /** Whether the job was saved with a MongoDB source connection. */
    public boolean isConnectionLinked() {
        return sourceConnectionId != null;
    }

    /** The saved source connection is open again (its entry is taken back) or no longer (dropped). */
    public void setConnectionEnabled(boolean enabled) {
        // When disabled, only the entry is dropped; the id is kept so the connection can be looked
        // up again.
        sourceConnection = enabled ? ConnectionManager.getInstance().findConnection(sourceConnectionId) : null;
    }

    /** The general export setting: whether the units' incremental execution is shown. */
    public boolean getDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption(boolean defaultOption) {
        this.defaultOption = defaultOption;
    }

    /** Readies the units for saving: with incremental execution hidden no unit runs incrementally. */
    public void prepareUnits() {
        if (!defaultOption) {
            // Each setIncremental call fires that unit's listeners.
            units.forEach(unit -> unit.setIncremental(false));
        }
    }

    public SqlConnectionDetails getTargetConnectionInfo() {
        return targetConnection;
    }

    public void setTargetConnection(SqlConnectionDetails targetConnection) {
        this.targetConnection = targetConnection;
        // A null target leaves the saved id and the format unchanged.
        if (targetConnection != null) {
            targetConnectionId = targetConnection.getId();
            format = targetConnection.getSqlFormat();
            // the mappings made so far follow the target's format, as ExportUnit.fromMap makes them
            units.stream().filter(unit -> !unit.isPending()).forEach(unit -> unit.getMapping().add(new SqlNameBuilder(format).withPrefix("DB")));
        }
    }

    public void setSqlConnection(SqlConnection connection) {
        setTargetConnection(connection == null ? null : connection.getConfig());
    }

    /** The source connection, which task lists show the migration under. */
    public Object getRelatedObject() {
        return sourceConnection;
    }

    public String getSourceName() {
        return sourceConnection == null ? "" : sourceConnection.getName();
    }

    /** The naming of new mappings: the target's kind of database. */
    public SqlNameBuilder getNamingOptions() {
        // Each call builds a new builder from the current format.
        return new SqlNameBuilder(format);
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("id", id.toString());
        map.put("format", format.name());
        map.put("databaseExport", databaseExport);
        map.put("outputDirectory", outputDirectory);
        map.put("defaultOption", defaultOption);
        // Only the ids are saved; the connection objects come back through setSourceConnection and
        // setTargetConnection.
        map.put("sourceConnectionId", sourceConnectionId == null ? null : sourceConnectionId.toString());
        map.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
        map.put("units", units.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public static MigrationJob fromMap(Map map) {
        MigrationJob job = new MigrationJob();
        job.id = UUID.fromString((String) map.get("id"));
        // An unknown format name throws IllegalArgumentException.
        job.format = SqlFormat.valueOf((String) map.get("format"));
        // Unlike defaultOption, a missing key here throws NullPointerException when the value is
        // unboxed.
        job.databaseExport = (Boolean) map.get("databaseExport");
        job.outputDirectory = (String) map.get("outputDirectory");
        job.defaultOption = Boolean.TRUE.equals(map.get("defaultOption"));
        job.sourceConnectionId = map.get("sourceConnectionId") == null ? null : UUID.fromString((String) map.get("sourceConnectionId"));
        job.targetConnectionId = map.get("targetConnectionId") == null ? null : UUID.fromString((String) map.get("targetConnectionId"));
        // A missing units key throws NullPointerException.
        for (Object unit : (List) map.get("units")) {
            job.units.add(ExportUnit.fromMap(job, (Map) unit));
        }
        return job;
    }

    /** A copy of the same migration. */
    public MigrationJob copy() {
        // The map holds no connection objects, so the copy shares them by reference. Its units are
        // new instances with the same ids and no listeners.
        MigrationJob copy = fromMap(toMap());
        copy.sourceConnection = sourceConnection;
        copy.targetConnection = targetConnection;
        return copy;
    }

    public MigrationJob getCopy() {
        return copy();
    }

    /** A copy under a new id. */
    public MigrationJob duplicate() {
        MigrationJob copy = copy();
        // Only the job id changes; the units keep their ids, so they share resume points with the
        // original's units.
        copy.id = UUID.randomUUID();
        return copy;
    }
}
