/*
 * Starts exports of MongoDB collections to an SQL database or to SQL script files, and imports
 * from SQL into MongoDB. The export path checks license features, marks the job in RunningJobs,
 * opens the source and the target, then builds one wrapper progress task with a child task per
 * unit and hands each unit's SampleRunner to the ImportExportService, returning a PreviewResult
 * per unit. Unit completion and failure go to an optional PreviewListener and to SettingsProvider.
 * The import path follows the same pattern, with an SqlQuerySource feeding a CollectionSink and
 * the wrapper's done handler releasing the job mark.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

import com.mongodb.MongoClientOptions;
import org.pmw.tinylog.Logger;

import t3.common.lic.feature.LicenseGate;
import app.eldanex.gui.AppContext;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.sqlnosql.connection.SqlConnector;
import t3.utils.ErrorUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.LogFiles;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.schema.SqlRestrictions;
import t3.utils.sqlimport.ImportSourceType;
import t3.utils.sqlimport.SqlImportSettings;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.sqlimport.source.SqlQuerySource;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskOption;
import t3.utils.swt.UiUtils;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.SettingsProvider;
import t3.utils.importexport.RunningJobs;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * Starts migrations from MongoDB to SQL and from SQL to MongoDB.
 */
public class PreviewRunner {
    private final TaskExecutor progressFactory;
    private final ImportExportService jobScheduler;
    /**
     * Supplier handed to RunningJobs whenever the already-running dialog is shown.
     */
    private final Supplier reporter;

    public PreviewRunner(TaskExecutor progressFactory, ImportExportService jobScheduler, Supplier errorProgressFactory) {
        this.progressFactory = progressFactory;
        this.jobScheduler = jobScheduler;
        this.reporter = errorProgressFactory;
    }

    public void migrateToSql(MigrationJob job, boolean executeIfRunning) {
        // The MigrationReleaseListener releases the job's running mark as each unit finishes or
        // fails.
        dispatchExport(job.getUnits(), job, new MigrationReleaseListener(this), executeIfRunning);
    }

    /**
     * Returns one result per unit, an empty map when a license check fails, or null when a
     * connection cannot be resolved or the job is already running; a unit whose document source
     * cannot be created maps to null.
     */
    public Map dispatchExport
            (List units, MigrationJob job, PreviewListener listener, boolean executeIfRunning) {
        if (!LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
            Logger.error("Migration To SQL is not available with the current license");
            return Collections.emptyMap();
        }
        if (!MigrationJob.isTargetAvailable(job.getTarget())) {
            Logger.error("The export target '" + job.getTarget().getDisplayName() + "' is not available with the current license");
            return Collections.emptyMap();
        }

        if (job.isDatabaseExport())
            return exportToDatabase(job, units, listener, executeIfRunning);
        else
            return exportToScripts(job, units, listener, executeIfRunning);
    }

    private Map exportToDatabase
            (MigrationJob job, Collection units, PreviewListener listener, boolean executeIfRunning) {
        // tryStart reports whether this call took the running mark for the job id.
        boolean running = RunningJobs.getInstance().tryStart(job.getId());
        // Without executeIfRunning, a job that is already marked stops here with a dialog.
        if (!executeIfRunning && !running) {
            RunningJobs.getInstance().showAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", reporter);
            return null;
        }

        ConnectionEntry source = ConnectionManager.getInstance().findConnection(job.getSourceConnectionId());
        if (source == null) {
            Logger.error("Could not resolve source connection for export: " + job.getSourceConnectionId());
            return null;
        }
        ClientConnection sourceConnection = ClientConnections.open(source, MongoClientOptions.builder().build());

        SqlConnectionDetails target = SqlConnectionManager.getInstance().getConnection(job.getTargetConnectionId());
        if (target == null) {
            Logger.error("Could not resolve target connection for export: " + job.getTargetConnectionId());
            return null;
        }
        // Each database dialect needs its own license feature on top of SQL migration.
        if (target.getSqlFormat().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Export to Oracle Database is not available with the current license");
            return Collections.emptyMap();
        }
        if (target.getSqlFormat().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Export to Sybase Database is not available with the current license");
            return Collections.emptyMap();
        }
        if (target.getSqlFormat().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Export to IBM DB2 Database is not available with the current license");
            return Collections.emptyMap();
        }
        SqlConnector targetAdapter = new SqlConnector(target);

        ProgressTask wrapperTask = createProgressTask(
                "MongoDB source connection: " + source.getDisplayName(true),
                "SQL target connection: " + target.describe(true));

        // Past the check above, this is false only when executeIfRunning is true and the mark was
        // not taken; in that case nothing runs and the wrapper task below reports the failure
        // instead of the dialog.
        if (!executeIfRunning || running) {
            // Usage is logged with the unit count and the number of incremental units.
            UsageLogger.INSTANCE.logExecutedMigrationToSql(job.getTarget(), units.size(), 
                    (int) ((Collection<ExportUnit>) units).stream().filter(unit -> unit.isIncremental()).count());

            Map results = new HashMap<>();
            // Log file names already used in this call, so units that share a source name get
            // distinct log files.
            Set taken = new HashSet<>();
            for (ExportUnit unit : (Collection<ExportUnit>) units)
                results.put(unit, exportUnitToDatabase(wrapperTask, unit, sourceConnection, targetAdapter, listener, uniqueName(unit.getMapping().getSource().getName(), taken) + ".log"));
            return results;
        } else
            RunningJobs.getInstance().failAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", wrapperTask);

        return null;
    }

    // Appends a counter to the base name until the name is not taken yet.
    private String uniqueName(String base, Set taken) {
        String name = base;
        int copyno = 1;
        // With taken holding orders and orders_1, base orders tries orders, then orders_1, and
        // returns orders_2, which is then added to taken.
        while (taken.contains(name)) {
            name = base + "_" + copyno;
            copyno += 1;
        }
        taken.add(name);
        return name;
    }

    private Map exportToScripts(MigrationJob job, Collection units, PreviewListener listener, boolean executeIfRunning) {
        boolean running = RunningJobs.getInstance().tryStart(job.getId());
        // Traced case by case, the units run only when tryStart took the mark. Without the mark,
        // executeIfRunning false reaches the task failure below after the source is opened, and
        // executeIfRunning true shows the dialog at the end.
        if (!executeIfRunning || running) {

            ConnectionEntry source = ConnectionManager.getInstance().findConnection(job.getSourceConnectionId());
            if (source == null) {
                Logger.error("Could not resolve source connection for export: " + job.getSourceConnectionId());
                return null;
            }
            ClientConnection sourceConnection = ClientConnections.open(source, MongoClientOptions.builder().build());

            // An empty directory returns an empty map before any task is created.
            if (StringUtils.isEmpty(job.getOutputDirectory())) {
                Logger.error("The target directory path is empty.");
                return Collections.emptyMap();
            }

            ProgressTask wrapperTask = createProgressTask(
                    "MongoDB source connection: " + source.getDisplayName(true),
                    "SQL target directory: " + job.getOutputDirectory());

            if (executeIfRunning || running) {
                UsageLogger.INSTANCE.logExecutedMigrationToSql(job.getTarget(), units.size(), 
                        (int) ((Collection<ExportUnit>) units).stream().filter(unit -> unit.isIncremental()).count());

                Map results = new HashMap<>();
                // Unlike the database path, script and log names come straight from each unit,
                // with no de-duplication.
                for (ExportUnit unit : (Collection<ExportUnit>) units)
                    results.put(unit, exportUnitToScript(wrapperTask, unit, sourceConnection, job.getOutputDirectory(), listener));
                return results;
            } else
                RunningJobs.getInstance().failAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", wrapperTask);
        }
        else
            RunningJobs.getInstance().showAlreadyRunning("migration to SQL", "One or more units of this migration to SQL are already running.", reporter);

        return null;
    }

    private PreviewResult exportUnitToDatabase
            (ProgressTask mainWrapper, ExportUnit unit, ClientConnection source, SqlConnector target, PreviewListener listener, String logFileName) {
        File logFile = null;
        // requireNonNull turns a missing log path into a NullPointerException rather than running
        // without a log.
        if (logFileName != null)
            logFile = Objects.requireNonNull(LogFiles.getLogPath(logFileName)).toFile();

        SettingsProvider settings = SettingsProvider.getInstance();
        // The unit's child task reports done through progressHandler and failure through
        // completionHandler; both notify the listener and SettingsProvider.
        ProgressTask sourceToTarget = progressFactory.newTask()
                .parent(mainWrapper)
                .onDone(progressHandler(unit, listener))
                .onError(completionHandler(unit, listener))
                .title(String.format("%s → %s", unit.getSourceName(), unit.getTargetDatabase()))
                .options(TaskOption.ADD_PROGRESS_AT_END)
                .build();

        if (logFile != null)
            sourceToTarget.setLogFile(logFile.toPath());

        DocumentSource documents;
        try {
            // An incremental unit resumes from its saved resume point; other units read from the
            // start.
            if (unit.isIncremental())
                documents = unit.createSource(source, settings.getResumePoint(unit.getId()));
            else
                documents = unit.createSource(source, null);
        } catch (Exception e) {
            // The failure is recorded on the unit's task, and the unit's result is null.
            sourceToTarget.fail("Could not create document sources", e);
            return null;
        }

        // The writer works on a copy from prepareMapping rather than on the unit's own mapping
        // object.
        CollectionMapping mapping = prepareMapping(unit.getMapping());
        String targetName = unit.getTargetDatabase();
        boolean firstChange = true;
        Map idMap = new HashMap<>();
        if (unit.isIncremental()) {
            // firstChange is true for non-incremental units and for an incremental unit's first
            // run, when no resume point exists; later runs also reuse the SQL ids saved with the
            // resume point.
            firstChange = settings.getResumePoint(unit.getId()) == null;
            if (SettingsProvider.getInstance().getResumePoint(unit.getId()) != null)
                idMap = SettingsProvider.getInstance().getResumePoint(unit.getId()).getSqlIds();
        }
        ExportSink writer = new SqlDatabaseExporter(
                target, targetName, mapping, logFile,
                firstChange, idMap);
        DocumentSink sink = writer;
        // Incremental units wrap the writer through the unit, while the result below still holds
        // the unwrapped writer.
        if (unit.isIncremental())
            sink = unit.wrapSink(writer);
        SampleRunner migrationJob = new SampleRunner(documents, sink);
        jobScheduler.runExportTask(migrationJob, sourceToTarget);
        // The follow-up list is passed as a method reference, so it is read from the writer when
        // called rather than now.
        return new PreviewResult(writer.getRecordSession(), new ExportTask(
                documents,
                writer,
                sourceToTarget
        ), writer::getPendingFollowUps);
    }

    private PreviewResult exportUnitToScript(ProgressTask mainWrapper, ExportUnit unit, ClientConnection source, String targetFileUrl, PreviewListener listener) {
        // Script and log files go in the output directory; the log is named after the script with
        // .log appended.
        File targetFile = new File(targetFileUrl, unit.getScriptFileName());
        File logFile = new File(targetFileUrl, unit.getScriptFileName() + ".log");
        ProgressTask sourceToTarget = progressFactory.newTask()
                .parent(mainWrapper)
                .onDone(progressHandler(unit, listener))
                .onError(completionHandler(unit, listener))
                .title(String.format("%s → %s", unit.getSourceName(), unit.getScriptFileName()))
                .options(TaskOption.ADD_PROGRESS_AT_END)
                .build();

        sourceToTarget.setOutputFile(targetFile.toPath());
        sourceToTarget.setLogFile(logFile.toPath());

        DocumentSource documents = null;

        try {
            if (unit.isIncremental())
                documents = unit.createSource(source, SettingsProvider.getInstance().getResumePoint(unit.getId()));
            else
                documents = unit.createSource(source, null);
        } catch (Exception e) {
            sourceToTarget.fail("Could not create source", e);
            return null;
        }

        CollectionMapping mapping = prepareMapping(unit.getMapping());
        boolean firstChange = true;
        Map idMap = new HashMap<>();
        if (unit.isIncremental()) {
            firstChange = SettingsProvider.getInstance().getResumePoint(unit.getId()) == null;
            if (SettingsProvider.getInstance().getResumePoint(unit.getId()) != null)
                idMap = SettingsProvider.getInstance().getResumePoint(unit.getId()).getSqlIds();
        }

        // firstChange becomes the exporter's withDdl flag, so DDL is written for non-incremental
        // units and only on the first run of an incremental one.
        ExportSink writer = new SqlScriptExporter(
                targetFile.getAbsolutePath(),
                mapping, logFile, firstChange, idMap);
        DocumentSink sink = writer;
        if (unit.isIncremental())
            sink = unit.wrapSink(writer);
        SampleRunner migrationJob = new SampleRunner(documents, sink);
        jobScheduler.runExportTask(migrationJob, sourceToTarget);
        return new PreviewResult(writer.getRecordSession(), new ExportTask(
                documents,
                writer,
                sourceToTarget
        ), writer::getPendingFollowUps);
    }

    private ProgressTask createProgressTask(String title, String description) {
        // The wrapper's progress is the number of finished children, one per unit.
        return progressFactory.newTask()
                .title("MongoDB → SQL Migration")
                .options(TaskOption.PROGRESS_IN_TITLE,
                        TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details(title, description)
                .showChildren(true)
                .build();
    }

    /**
     * Serves as the error handler: notifies the listener if there is one and records the unit's
     * failure in SettingsProvider.
     */
    private static Consumer completionHandler(ExportUnit unit, PreviewListener listener) {
        return (Consumer<Throwable>) e -> {
            if (listener != null)
                listener.onUnitError(unit, e);
            SettingsProvider.getInstance().onExportFailed(unit.getId());
        };
    }

    /**
     * Serves as the done handler: passes the message to the listener if there is one and records
     * completion; it returns null to fit Function<String, Void>.
     */
    private static Function progressHandler(ExportUnit unit, PreviewListener listener) {
        return (Function<String, Void>) msg -> {
            if (listener != null)
                listener.onUnitMessage(unit, msg);
            SettingsProvider.getInstance().onExportDone(unit.getId());
            return null;
        };
    }

    /**
     * Returns a copy of the specified mapping that uses a copy of the original's SQL restrictions.
     *
     * @param value the mapping to copy
     * @return a copied mapping
     */
    public CollectionMapping prepareMapping(CollectionMapping value) {
        CollectionMapping copy = value.copy();
        SqlRestrictions restrictions = value.getSchemaMapping().getIdentifierStrategy().getRestrictions();
        // The copy's identifier strategy gets its own copy of the original's restrictions before
        // refresh runs.
        copy.getSchemaMapping().getIdentifierStrategy().setRestrictions(restrictions.copy());
        copy.refresh();
        return copy;
    }

    public void migrateFromSql(List units, SqlImportSettings source, boolean executeIfRunning) throws Exception {
        // The mark is keyed by the import settings' id and released by the wrapper task's done
        // handler.
        boolean running = RunningJobs.getInstance().tryStart(source.getId());
        if (!executeIfRunning && !running) {
            RunningJobs.getInstance().showAlreadyRunning("migration from SQL", "One or more units of this migration from SQL are already running.", reporter);
            return;
        }

        if (!LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
            Logger.error("SQL Migration is not available with the current license");
            return;
        }
        runMigrationFromSql(units, source, executeIfRunning, running);
    }

    /** The migration from SQL once the SQL Migration check has passed; running: whether this run took the mark. */
    private void runMigrationFromSql(List units, SqlImportSettings source, boolean executeIfRunning, boolean running) {
        AppContext context = AppContext.getInstance();

        SqlConnectionDetails sourceOptions = SqlConnectionManager.getInstance().getConnection(source.getSourceConnectionId());
        if (sourceOptions.getSqlFormat().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (sourceOptions.getSqlFormat().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (sourceOptions.getSqlFormat().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        ConnectionEntry targetConnection = ConnectionManager.getInstance().findConnection(source.getTargetConnectionId());
        SqlConnector sourceConnection = new SqlConnector(sourceOptions);

        // Runs on the UI thread: frees the mark and refreshes the target connection in the view.
        Function onDone = (Function<String, Void>) e -> {
                UiUtils.runLater(() -> {
                    RunningJobs.getInstance().finish(source.getId());
                    context.getView().refreshConnection(targetConnection.getId());
                });
            return null;
        };

        // Errors take the same path as completion, so the mark is released and the view refreshed
        // either way.
        Consumer onError = (Consumer<Throwable>) e -> onDone.apply(ErrorUtils.toMessage("", e));
        ProgressTask wrapperTask = progressFactory.newTask()
                .onDone(onDone)
                .onError(onError)
                .title("SQL → MongoDB Migration")
                .options(TaskOption.PROGRESS_IN_TITLE,
                        TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details("Source SQL connection: " + sourceOptions.describe(true),
                        "Target MongoDB connection: " + targetConnection.getDisplayName(true))
                .showChildren(true)
                .build();

        // With executeIfRunning set and the mark not taken, the dialog is shown, but the units
        // below still run.
        if (executeIfRunning && !running)
            RunningJobs.getInstance().showAlreadyRunning("migration from SQL", "One or more units of this migration from SQL are already running.", reporter);

        UsageLogger.INSTANCE.logExecutedMigrationFromSql(sourceOptions.getSqlFormat());

        // Each unit gets its own child task under the wrapper.
        for (SqlImportUnit unit : (List<SqlImportUnit>) units)
            migrateFromSqlUnit(wrapperTask, unit, sourceConnection, targetConnection);
    }

    private void migrateFromSqlUnit
            (ProgressTask mainWrapper, SqlImportUnit unit, SqlConnector sourceConnection, ConnectionEntry targetConnection) {
        // Units of this source type are also logged separately for usage.
        if (unit.getSourceType() == ImportSourceType.HACKOLADE)
            UsageLogger.INSTANCE.logHackoladeSqlMigrationStarted();

        AppContext context = AppContext.getInstance();

        int max;
        // A restricted license passes 1000 as the query source's limit; otherwise -1 is passed.
        if (LicenseGate.isRestricted())
            max = 1000;
        else
            max = -1;
        // Each unit has its own client: its collection sink closes it when the unit ends.
        ClientConnection documentStore = ClientConnections.open(targetConnection, MongoClientOptions.builder().build());
        SampleRunner job = createMigrationJob(unit, sourceConnection, documentStore, max);
        // The child task comes from the application's task executor and has no done or error
        // handler of its own.
        ProgressTask sourceToTarget = context.getTaskExecutor().newTask()
                .parent(mainWrapper)
                .title(String.format("%s → %s.%s", unit.getSourceName(), unit.getTargetDatabase(), unit.getTargetCollection()))
                .options(TaskOption.ADD_PROGRESS_AT_END)
                .build();

        // Runs through the application's import service rather than the export scheduler held in
        // this class.
        context.getAppService().getImportService().runImportTask(job, sourceToTarget);
    }

    public SampleRunner createMigrationJob
            (SqlImportUnit unit, SqlConnector sourceConnection, ClientConnection documentStore, int limit) {
        // The source gets the unit's query, its count query and the limit; the last argument is
        // always -1 here.
        SqlQuerySource query = new SqlQuerySource(sourceConnection,
                unit.getQuery(),
                unit.getCountQuery(),
                limit,
                -1);
        // Documents are written to the unit's target database and collection with the unit's
        // import options.
        CollectionSink sink = new CollectionSink(
                documentStore,
                unit.getTargetDatabase(),
                unit.getTargetCollection(),
                unit.getImportOptions());
        return new SampleRunner(query, sink);
    }
}
