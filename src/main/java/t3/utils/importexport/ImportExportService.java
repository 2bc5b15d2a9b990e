/*
 * Runs import and export jobs as trees of progress tasks and runs each unit's data transfer on
 * worker pools. startImport and execute first mark the job id as running through RunningJobs and
 * build a parent task whose done and failure callbacks clear that mark. Imports are then
 * dispatched by the type of the first unit, and exports go unit by unit. Each path opens client
 * connections, wraps a document source and sink in a SampleRunner (or a mongorestore process for
 * BSON), and submits it. Every submitted operation gets an OperationHandle that is linked to its
 * Future for cancellation and bound to a ProgressTask for progress. copyCollection copies a
 * collection onto itself in two passes through a temporary collection.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.jobs.JobSupport;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.sqlnosql.connection.SqlConnector;
import t3.sqlnosql.jdbc.SqlReader;
import app.tool.CommandBuilder;
import app.tool.ToolExecutor;
import t3.utils.BackgroundThread;
import t3.utils.ComputingMap;
import t3.utils.ErrorUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.TextUtils2;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.docsview.BackgroundOperation;
import t3.utils.docsview.OperationHandle;
import t3.utils.docsview.ProgressBinding;
import t3.utils.docsview.SequentialOperation;
import t3.utils.document.DocumentElement;
import t3.utils.export.DataLocation;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.FileLocation;
import t3.utils.export.ImportFormat;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.CsvImportUnit;
import t3.utils.export.imports.ExportConfig;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.imports.ExportTarget;
import t3.utils.export.imports.JsonImportUnit;
import t3.utils.export.unit.ImportUnit;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.FileTarget;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.FormattedExportUnit;
import t3.utils.export.unit.MongoDumpExportUnit;
import t3.utils.mongotools.MongoToolsLocator;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.transfer.run.ExportRunOptions;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tasks.TaskOption;
import t3.utils.transfer.importexport.runners.CopyRunners;
import t3.utils.transfer.importexport.runners.RunListener;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sinks.ObservedSink;
import t3.utils.transfer.importexport.sources.CsvDocumentSource;
import t3.utils.transfer.importexport.sources.DocumentSource;
import t3.utils.transfer.importexport.sources.SampleQuery;
import t3.utils.transfer.importexport.sources.SqlDocumentSource;
import t3.utils.workers.CancellationLinks;
import t3.utils.workers.WorkerPools;

public class ImportExportService {

    /**
     * Builds every parent and child ProgressTask here, and cancels the pending insert task when
     * JSON validation fails.
     */
    private final TaskExecutor taskManager;

    /**
     * Resolves connection ids for export sources and for CSV, JSON, BSON and collection import
     * targets. The SQL path reads its target from ConnectionStore instead.
     */
    private final ConnectionManager connectionManager;

    /**
     * Raw supplier whose result is cast to an SWT Shell. The shell is used for already-running
     * dialogs and for refreshing the target and locating mongorestore in BSON imports.
     */
    private final Supplier shellSupplier;

    /**
     * Only stores the three collaborators; no connection or task is created until a job is
     * started.
     */
    public ImportExportService(TaskExecutor taskManager, ConnectionManager connectionManager, Supplier shellSupplier) {
        this.taskManager = taskManager;
        this.connectionManager = connectionManager;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Starts an import whose path is chosen only by the first unit, so the job must hold at least
     * one unit and the first one decides how the rest are treated. callbackFunction runs when the
     * import's own task finishes, succeeds or fails.
     */
    public void startImport(ExportJob exportJob, ExportRunOptions migrationOptions, Runnable callbackFunction, boolean overwriteTask) {
        // A false result is treated as the job id being already marked as running; true means this
        // call took the mark.
        boolean isJobRunning = RunningJobs.getInstance().tryStart(exportJob.getId());

        // Without overwriteTask a duplicate start only shows a dialog on the supplied shell and
        // creates no task at all.
        if (!overwriteTask && !isJobRunning) {
            RunningJobs.getInstance().showAlreadyRunning("Import", "This import is already running.", shellSupplier);
            return;
        }

        ProgressTask task;

        // The parent task counts progress as finished children. Its done and failure callbacks
        // both clear the running mark, so the id is released on either outcome. The description is
        // built from the unit count, e.g. "Importing 3" followed by the pluralized unit word.
        task = taskManager.newTask().title("Import").showChildren(true).cancellable(true)
                .onDone(result -> {
                    RunningJobs.getInstance().finish(exportJob.getId());
                    return null;
                }).onFailure(throwable -> {
                    RunningJobs.getInstance().finish(exportJob.getId());
                }).options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).description("Importing " + exportJob.getUnits().size() + TextUtils2.pluralize(" unit", exportJob.getUnits().size())).create();

        // With overwriteTask the refusal is reported through the freshly created task rather than
        // a dialog, which is why this check has to come after the task exists.
        if (overwriteTask && !isJobRunning) {
            RunningJobs.getInstance().failAlreadyRunning("import", "This import is already running.", task);
            return;
        }

        // Cast to ExportSpec before the type checks below, so every import unit is expected to be
        // an ExportSpec.
        ExportSpec el = (ExportSpec) exportJob.getUnits().get(0);

        // The callback also clears the running mark, so the job is released even if the task
        // callbacks do not fire; a stopped import, whose tasks end cancelled, runs it on its cancel.
        Runnable runnable = () -> {
            RunningJobs.getInstance().finish(exportJob.getId());
            callbackFunction.run();
        };
        task.addHandle(runnable::run);

        // The first matching type wins and the checks run in this order, with the general
        // ImportUnit tried last so the more specific kinds above are matched first.
        if (el instanceof ArchiveImportUnit) {
            importFromBson(exportJob, runnable, migrationOptions, task);
        } else if (el instanceof JsonImportUnit) {
            importFromJson(exportJob, runnable, migrationOptions, task);
        } else if (el instanceof ExportConfig) {
            importFromCollection(exportJob, runnable, migrationOptions, task);
        } else if (el instanceof CsvImportUnit) {
            importFromCsv(exportJob, runnable, migrationOptions, task);
        } else if (el instanceof ImportUnit) {
            importFromSql(exportJob, runnable, migrationOptions, task);
        }
    }

    /**
     * Runs every non-skipped unit of an export job under one parent task, using the same
     * running-mark guard as startImport. Units are only started here; each one finishes on its own
     * thread or pool.
     */
    public void execute(ExportJob export, ExportRunOptions migrationOptions, boolean overwriteTask) {

        // Takes the running mark for the export id; false is handled as the export already
        // running.
        boolean isExportRunning = RunningJobs.getInstance().tryStart(export.getId());

        if (!overwriteTask && !isExportRunning) {
            RunningJobs.getInstance().showAlreadyRunning("export", "This export is already running.", shellSupplier);
            return;
        }

        ProgressTask task;

        // Parent export task; progress is the number of finished child unit tasks, and both end
        // callbacks clear the running mark.
        task = taskManager.newTask().title("Export").showChildren(true).cancellable(true)
                .onDone(result -> {
                    RunningJobs.getInstance().finish(export.getId());
                    return null;
                }).onFailure(throwable -> {
                    RunningJobs.getInstance().finish(export.getId());
                }).options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).description("Exporting " + export.getUnits().size() + TextUtils2.pluralize(" unit", export.getUnits().size())).create();

        // The overwrite case is reported on the new task, so the check must follow the task's
        // creation.
        if (overwriteTask && !isExportRunning) {
            RunningJobs.getInstance().failAlreadyRunning("export", "This export is already running.", task);
            return;
        }
        // A stopped export ends cancelled, running neither callback: its cancel clears the mark.
        task.addHandle(() -> RunningJobs.getInstance().finish(export.getId()));

        //Is any export unit incremental?
        boolean isIncremental = false;
        // A unit counts as incremental when isActive is true. The scan stops at the first one,
        // since one is enough to require the license feature.
        for (ExportUnit unit : (List<ExportUnit>) export.getUnits()) {
            if (unit.isActive()) {
                isIncremental = true;
                break;
            }
        }

        //If we contain incremental units and don't have support for incremental (e.g. no Pylo)
        if (isIncremental && !LicenseChecker.hasFeature(LicenseFeature.PYLO)) {
            // Fails the whole parent task before any unit starts, so no connection is opened and
            // nothing is logged as executed.
            task.fail("Incremental execution", new Throwable("One or more units in this export have incremental execution enabled which is only available in Workbench Ultimate. If you wish to use this feature, please upgrade to a Workbench Ultimate license."));
            return;
        }

        // Shared by all units of this export so that two units on the same source connection reuse
        // one ClientConnection. The map is filled from the per-unit background threads, hence the
        // synchronized block in exportUnit.
        Map<UUID, ClientConnection> openedConnections = new HashMap<>();
        // Collects the document form of each unit that was started, for usage logging only.
        List doneAndExecutedUnits = new ArrayList<>();
        for (ExportUnit unit : (List<ExportUnit>) export.getUnits()) {

            // Skipped units are neither run nor included in the usage log.
            if (unit.isSkipped()) {
                continue;
            }

            // Dump units go through their own exporter. All other units go through exportUnit,
            // which returns as soon as its background thread has started.
            if (unit instanceof MongoDumpExportUnit) {
                exportFromSource(task, (MongoDumpExportUnit) unit, migrationOptions);
            } else {
                exportUnit(export, task, unit, openedConnections, migrationOptions);
            }

            // Added right after the unit was started, not after it finished, so the list records
            // launched units.
            doneAndExecutedUnits.add(unit.toDocument());
        }

        // Logged once, after every unit has been launched, even though the units may still be
        // running.
        UsageLogger.INSTANCE.logExecutedExport(export, doneAndExecutedUnits);
    }

    /**
     * Runs a dump unit through the exporter it creates, under its own child task. This service and
     * the task manager are passed in so the exporter can submit and report its own work.
     */
    private void exportFromSource(ProgressTask parentTask, MongoDumpExportUnit sourceExportUnit, ExportRunOptions migrationOptions) {
        ProgressTask task = taskManager.newTask().parent(parentTask)
                .title(sourceExportUnit.getSource().getDisplayName())
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).description("Exporting from 1 source").create();

        // The same handler is handed to the exporter for its asynchronous errors and reused below
        // for synchronous ones. Either way the error is logged and the child task is failed via
        // reportFailure.
        Consumer<Exception> exceptionHandler = (ex) -> {
            Logger.warn(ex);
            this.reportFailure(task, ex.getMessage(), ex);
        };

        // Covers failures both while creating the exporter and while starting its run.
        try {
            sourceExportUnit.createExporter(migrationOptions.getToolsSettings(), migrationOptions.getExportOptions())
                    .run(this, migrationOptions.getConnectionOptions(), taskManager, task, exceptionHandler);
        } catch (Exception ex) {
            exceptionHandler.accept(ex);
        }
    }

    /**
     * Creates the unit's child task, then on a background thread opens or reuses the source
     * connection, builds the source/sink pairs and starts one cancellable subtask per pair. When
     * the unit task ends, SettingsProvider is told the unit id and whether it finished or failed.
     */
    private void exportUnit(ExportJob export, ProgressTask parentTask, ExportUnit unit, Map<UUID, ClientConnection> openedConnections, ExportRunOptions migrationOptions) {
        // Captured up front so the task callbacks refer to this unit's id regardless of when they
        // fire.
        UUID unitId = unit.getUnitId();
        ProgressTask task = taskManager.newTask().parent(parentTask)
                .title(unit.getSource().getDisplayName())
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).description("Preparing export...")
                .onDone(s -> {
                    SettingsProvider.getInstance().onExportDone(unitId);
                    return null;
                }).onFailure(throwable -> {
                    SettingsProvider.getInstance().onExportFailed(unitId);
                })
                .create();

        // The preparation, which may open connections and read metadata, runs off the caller's
        // thread so execute can move on to the next unit immediately.
        new BackgroundThread(() -> {
            java.util.List<SourceSinkPair> sourceAndTargetList = new ArrayList<>();
            Exception error = null;

            try {
                // Stays null for sources that are not a DatabaseSource; createSources then
                // receives null as the connection.
                ClientConnection sourceConnection = null;
                //export only from Mongo databases
                if (unit.getSource() instanceof DatabaseSource) {
                    UUID sourceConnectionUuid = ((DatabaseSource) unit.getSource()).getConnectionId();

                    // Checked before opening, so a deleted connection fails the unit with this
                    // message instead of an error from opening.
                    if (connectionManager.getConnection(sourceConnectionUuid) == null) {
                        throw new Exception("connection no longer exists");
                    }

                    //first, check if connection have already been created for this export(when 2 or more DBs are contained)
                    synchronized (openedConnections) {
                        // The lookup and the open happen under one lock, so two units on the same
                        // connection cannot both open their own client.
                        if (openedConnections.containsKey(sourceConnectionUuid)) {
                            sourceConnection = openedConnections.get(sourceConnectionUuid);
                        } else {
                            // The newly opened client is stored so that later units of this export
                            // reuse it.
                            sourceConnection = ClientConnections.open(connectionManager.getConnection(sourceConnectionUuid), migrationOptions.getConnectionOptions());
                            openedConnections.put(sourceConnectionUuid, sourceConnection);
                        }
                    }
                }

                // Pairs are added only if building them succeeds; any exception leaves the list
                // empty and is kept in error.
                sourceAndTargetList.addAll(collectExportSources(export.getPreferences(), unit, sourceConnection, migrationOptions));
            } catch (Exception ex) {
                // The exception is logged and kept rather than rethrown, so the failure message
                // below can be chosen from it.
                Logger.warn(ex);
                error = ex;
            }

            // A preparation error fails the task with its own message; only a source that gave
            // nothing to export gets the "source doesn't exist" message.
            if (error != null) {
                reportFailure(task, error.getMessage(), error);
            } else if (sourceAndTargetList.size() == 0) {
                task.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
            }

            // Only a unit that has something to export tells how much; a failed one keeps its
            // message. E.g. 3 pairs give "Exporting from 3 sources".
            if (!sourceAndTargetList.isEmpty()) {
                task.setDescription("Exporting from " + TextUtils2.countOf(sourceAndTargetList.size(), "source"));
            }

            // With an empty list nothing runs; the task has already been failed above.
            for (SourceSinkPair sourceAndTarget : sourceAndTargetList) {

                DocumentSource sampleSource = sourceAndTarget.getSource();

                // Each pair gets a cancellable subtask that shows only a percentage, with progress
                // added at the end of the label.
                ProgressTask subTask = taskManager.newTask().parent(task)
                        .title(sampleSource.getDisplayString())
                        .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                        .description("Exporting documents").cancellable(true).create();

                // Only file targets carry a path; it is shown on the subtask as its output file.
                if (sourceAndTarget.hasTargetFile()) {
                    subTask.setOutputFile(sourceAndTarget.getTargetFile());
                }
                // The SampleRunner moves documents from this pair's source into its sink.
                final SampleRunner importer = new SampleRunner(sampleSource, sourceAndTarget.getSink());
                // Registers the export listener and a handle, and submits the runner to the
                // default pool.
                runExportTask(importer, subTask);
            }

        }, "ImportExportService::exportWithImporterExporter").start();
    }

    /**
     * Imports one SQL table into a MongoDB collection under a child of the import task, optionally
     * masking fields. Whichever way the child task ends, the startImport callback runs.
     */
    public void importFromSql(ExportJob exportJob, Runnable callbackFunction, ExportRunOptions importOptions, ProgressTask parentTask) {

        ImportUnit unit = (ImportUnit) exportJob.getUnits().get(0);

        // Connection details come from the SQL connection registry, keyed by the unit's source id.
        SqlConnectionDetails source = SqlConnectionManager.getInstance().getConnection(unit.getSourceConnectionId());

        // These license gates return after only logging. No task has been created yet, so nothing
        // is shown under the parent task.
        if (source.getSqlFormat().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (source.getSqlFormat().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (source.getSqlFormat().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        // The reader wraps the SQL connection details for the document source built further down.
        SqlReader reader = new SqlReader(source);

        // The target entry is read from ConnectionStore, unlike the other imports, which use
        // connectionManager.findConnection.
        ConnectionEntry targetConnectionInfo = ConnectionStore.getInstance().getEntry(unit.getTargetConnectionId());
        ClientConnection targetMongoConn = ClientConnections.open(targetConnectionInfo, importOptions.getConnectionOptions());

        // Runs the callback passed in by startImport, which clears the running mark and then calls
        // the caller's callback.
        Function<String, Void> onCompleted = result -> {
            callbackFunction.run();
            return null;
        };

        // A failure is turned into a message and routed through onCompleted, so the same callback
        // runs after success and after failure.
        Consumer<Throwable> onFailed = throwable -> onCompleted.apply(ErrorUtils.toMessage("", throwable));


        // The title names the qualified source table, the source URI and name, and the target
        // namespace and server address.
        final String title = String.format("Import from SQL: %s.%s from %s (%s) → %s.%s@%s", SqlConnector.qualifiedName(unit.getSourceDatabase(), unit.getSourceSchema()), unit.getSourceTable(), source.getUri(), source.getName(), unit.getTargetDatabase(), unit.getTargetCollection(), targetConnectionInfo.getServerAddress());

        ProgressTask task = taskManager.newTask().parent(parentTask)
                .onDone(onCompleted).onFailure(onFailed)
                .title(title).options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION).description("Importing documents").cancellable(true).create();

        // The masking view may be null; the check below then falls back to no masking.
        final MaskedFieldsView maskedFieldsView = unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView();

        // The sink writes into the target database and collection using the unit's insertion mode.
        final CollectionSink targetConnection = new CollectionSink(targetMongoConn, unit.getTargetDatabase(), unit.getTargetCollection(), unit.getTargetSpec().getInsertionMode());

        // Defaults to no masked fields and no masking; these are used whenever masking is off or
        // no view is configured.
        List maskingFields = new ArrayList<>();
        boolean shouldMask = false;
        // Masked fields are used only when data masking is enabled and a view exists. shouldMask
        // is true only when the view has at least one field.
        if (JobSupport.isDataMaskingEnabled() && maskedFieldsView != null) {
            maskingFields = maskedFieldsView.getMaskedFields();
            shouldMask = maskedFieldsView.getMaskedFieldCount() > 0;
        }
        // When masking applies and sampling is limited, the source reads at most
        // MASKING_SAMPLE_SIZE rows; otherwise -1 is passed.
        final SqlDocumentSource sampleSource = new SqlDocumentSource(reader, unit.getSourceDatabase(), unit.getSourceSchema(), unit.getSourceTable(), unit.getColumnMappings(), unit.getSqlOptions(),
                shouldMask && JobSupport.isMaskingSampleLimited() ? JobSupport.MASKING_SAMPLE_SIZE : -1);

        // MaskingContext wraps the collection sink with the masked-field list, so masking happens
        // on the way into the target.
        final SampleRunner importer = new SampleRunner(sampleSource, new MaskingContext(targetConnection, maskingFields, null));
        // Registers the task's handle and import listener, then submits the runner to the default
        // pool.
        runImportTask(importer, task);
    }

    /**
     * Imports one CSV source into a MongoDB collection, with the same masking and callback wiring
     * as the SQL path.
     */
    public void importFromCsv(ExportJob exportJob, Runnable callbackFunction, ExportRunOptions importOptions, ProgressTask parentTask) {
        CsvImportUnit unit = (CsvImportUnit) exportJob.getUnits().get(0);

        DataLocation source = unit.getSource();

        // Looks up the target entry by the connection id in the unit's target spec.
        ConnectionEntry targetConnectionInfo = connectionManager.findConnection(unit.getTargetSpec().getConnectionId());
        final String targetCollectionName = unit.getTargetSpec().getCollectionName();
        String databaseName = unit.getTargetSpec().getDatabaseName();
        InsertionMode insertionMode = unit.getTargetSpec().getInsertionMode();

        final MaskedFieldsView maskedFieldsView = unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView();

        Function<String, Void> onCompleted = result -> {
            callbackFunction.run();
            return null;
        };

        Consumer<Throwable> onFailed = throwable -> onCompleted.apply(ErrorUtils.toMessage("", throwable));

        // The task is created before the CSV source is opened, so a missing file can be reported
        // on it.
        ProgressTask task = taskManager.newTask().parent(parentTask)
                .onDone(onCompleted).onFailure(onFailed)
                .title("Import from CSV:" + source + " → " + databaseName + "." + targetCollectionName + "@" + targetConnectionInfo.getServerAddress())
                .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY).description("Importing documents").cancellable(true).create();

        DocumentSource sampleSource = null;

        // Opens the target client and builds the sink before the CSV source is read.
        ClientConnection targetMongoConn = ClientConnections.open(targetConnectionInfo, importOptions.getConnectionOptions());
        CollectionSink targetConnection = new CollectionSink(targetMongoConn, databaseName, targetCollectionName, insertionMode);

        List maskingFields = new ArrayList<>();
        boolean shouldMask = false;
        if (JobSupport.isDataMaskingEnabled() && maskedFieldsView != null) {
            maskingFields = maskedFieldsView.getMaskedFields();
            shouldMask = maskedFieldsView.getMaskedFieldCount() > 0;
        }

        // Opening the CSV can throw IOException. That case fails this task with "File not found"
        // and the cause, and nothing is submitted.
        try {
            // Same sample-limit rule as the SQL import: the masking sample size when masking is
            // limited, otherwise -1.
            sampleSource = new CsvDocumentSource(source, unit.getCsvOptions(), shouldMask && JobSupport.isMaskingSampleLimited() ? JobSupport.MASKING_SAMPLE_SIZE : -1);
        } catch (IOException ex) {
            Logger.warn(ex);
            reportFailure(task, "File not found", ex);
            return;
        }

        // The masking wrapper is applied even when the field list is empty.
        final SampleRunner importer = new SampleRunner(sampleSource, new MaskingContext(targetConnection, maskingFields, null));
        runImportTask(importer, task);
    }

    /**
     * Imports every JsonImportUnit of the job into one target connection, each under a child of
     * one "Import JSON" task. Units of other types are skipped.
     */
    public void importFromJson(ExportJob exportJob, Runnable callbackFunction, ExportRunOptions importOptions, ProgressTask parentTask) {
        List<ExportSpec> units = exportJob.getUnits();

        // The target is taken from the first unit and shared by all units below, even if their
        // specs name other connections.
        ConnectionEntry targetConnectionInfo = connectionManager.findConnection(units.get(0).getTargetSpec().getConnectionId());

        if (units.isEmpty()) {
            return;
        }

        // A single client is opened and reused by every JSON unit of the job.
        ClientConnection targetConnection = ClientConnections.open(targetConnectionInfo, importOptions.getConnectionOptions());

        Function<String, Void> onCompleted = result -> {
            callbackFunction.run();
            return null;
        };

        Consumer<Throwable> onFailed = throwable -> onCompleted.apply(ErrorUtils.toMessage("", throwable));

        // The description shows "Target: n/a" when no connection entry was found. Progress counts
        // finished child unit tasks.
        ProgressTask progressTask = taskManager.newTask().parent(parentTask)
                .onDone(onCompleted).onFailure(onFailed)
                .title("Import JSON").options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description(String.format("Target: %s", targetConnectionInfo == null ? "n/a" : targetConnectionInfo.getName())).cancellable(true).create();

        // The usage log is guarded with Throwable so that a logging error can never stop the
        // import.
        try {
            UsageLogger.INSTANCE.logExecutedImport(ImportFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Throwable ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }

        for (ExportSpec unit : units) {
            if (!(unit instanceof JsonImportUnit)) {
                continue;
            }
            // The returned handles are not used here; each unit has already registered its handles
            // on its own tasks.
            importJsonUnit(targetConnection, progressTask, (JsonImportUnit) unit);
        }
    }

    /**
     * Starts one JSON unit and returns the handles it created. File sources that need validation
     * get a validate-then-insert pair of tasks; all others get a single insert task.
     */
    private List<OperationHandle> importJsonUnit(ClientConnection targetConnection, ProgressTask parentTask, JsonImportUnit unit) {
        List<OperationHandle> handles = new ArrayList<>();

        DataLocation source = unit.getSource();
        String collectionName = unit.getTargetSpec().getCollectionName();
        String databaseName = unit.getTargetSpec().getDatabaseName();
        InsertionMode insertionMode = unit.getTargetSpec().getInsertionMode();

        final MaskedFieldsView maskedFieldsView = unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView();

        // Validation applies only to file locations whose unit requiresValidation; other locations
        // skip straight to inserting.
        boolean isMultilineFile = source instanceof FileLocation && unit.requiresValidation();
        if (isMultilineFile) {
            Path file = ((FileLocation) source).getPath();
            final String src = file.toString();
            // Parent of the validation and insert tasks. It counts finished children, so after
            // validation it stands at 1 of 2.
            ProgressTask task = taskManager.newTask().parent(parentTask).title(src + " → " + databaseName + "." + collectionName)
                    .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).cancellable(true).create();

            ProgressTask validationTask = taskManager.newTask().parent(task).title("Validating JSON file -").options(TaskOption.PROGRESS_IN_TITLE, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY).cancellable(true).create();
            // The insert task is created now so it shows in the tree, but nothing runs under it
            // until validation is done.
            ProgressTask insertTask = taskManager.newTask().parent(task).title("Importing documents -").options(TaskOption.PROGRESS_IN_TITLE, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY).cancellable(true).create();


            //asynchronously create new docsview task only after parsing is done!
            validationTask.whenDone(s -> {
                // Runs inside the whenDone callback, usually after this method has returned. The
                // insert handle is therefore added to the returned list late, if at all.
                ImportOperation importOperation = JsonImports.create(source, targetConnection, databaseName, collectionName, insertionMode, maskedFieldsView);
                OperationHandle insertHandle = startDocumentTask(importOperation, insertTask);
                //handle progress
                insertTask.addHandle(insertHandle);
                task.addHandle(insertHandle);
                handles.add(insertHandle);

                return null;
            });

            // A failed validation cancels the insert, so the unit fails with the validation's message.
            validationTask.whenFailed(throwable -> {
                //!does not proceed if validation failed
                taskManager.cancel(insertTask);
            });

            // Validation starts only after both callbacks are registered. The handle it returns is
            // bound to the validation task.
            OperationHandle runHandle = runSourceTask(src, validationTask);

            //handle progress
            validationTask.addHandle(runHandle);
            // Also registered on the parent, so cancelling the whole unit stops validation too.
            task.addHandle(runHandle);
            handles.add(runHandle);
        } else {
            // Single-task path: the import operation is built and started right away.
            ProgressTask task = taskManager.newTask().parent(parentTask).title(source + " → " + databaseName + "." + collectionName)
                    .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY).description("Importing documents").cancellable(true).create();

            // The masking view is handed to JsonImports along with the target, and the factory
            // decides how to apply it.
            ImportOperation importOperation = JsonImports.create(source, targetConnection, databaseName, collectionName, insertionMode, maskedFieldsView);
            // startDocumentTask already adds the handle to this task; the next line adds it again.
            OperationHandle insertHandle = startDocumentTask(importOperation, task);
            //handle progress
            task.addHandle(insertHandle);
            handles.add(insertHandle);
        }

        return handles;
    }

    /**
     * Imports BSON dumps or archives with mongorestore under one "BSON Import" child task. The
     * done and failure callbacks run the startImport callback.
     */
    public void importFromBson(ExportJob exportJob, Runnable callbackFunction, ExportRunOptions importOptions, ProgressTask parentTask) {

        // The target connection id comes from the first unit and is used for every archive unit in
        // the job.
        UUID connectionUuid = ((ExportSpec) exportJob.getUnits().get(0)).getTargetSpec().getConnectionId();

        Function<String, Void> onCompleted = result -> {
            callbackFunction.run();
            return null;
        };
        ConnectionEntry targetConnectionInfo = connectionManager.findConnection(connectionUuid);
        // The entry is refreshed through ConnectionStore only when it was found. A null entry goes
        // on to the tool locator, and the description shows "n/a".
        if (targetConnectionInfo != null) {
            targetConnectionInfo = ConnectionStore.getInstance().refresh(targetConnectionInfo, (Shell) shellSupplier.get());
        }
        // A raw supplier that runBsonImport calls to obtain the ToolExecutor. A null result aborts
        // the import there.
        Supplier mongoRestoreSupplier = new MongoToolsLocator(importOptions.getToolsSettings()).restoreRunner((Shell) shellSupplier.get(), targetConnectionInfo);

        Consumer<Throwable> onFailed = throwable -> onCompleted.apply(ErrorUtils.toMessage("", throwable));

        ProgressTask progressTask = taskManager.newTask().parent(parentTask)
                .onDone(onCompleted).onFailure(onFailed)
                .title("BSON Import").options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description(String.format("Target: %s", targetConnectionInfo == null ? "n/a" : targetConnectionInfo.getName()))
                .cancellable(true).create();

        try {
            UsageLogger.INSTANCE.logExecutedImport(ImportFormat.BSON_ARCHIVE.toString(), false);
        } catch (Throwable ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }

        // The handles returned by runBsonImport are not kept here, since each one is already
        // registered on its parent task.
        runBsonImport(targetConnectionInfo, mongoRestoreSupplier, progressTask, exportJob);
    }

    /**
     * Copies one MongoDB collection into a target collection through a SampleQuery source,
     * optionally masking fields and limiting the sample.
     */
    public void importFromCollection(ExportJob exportJob, Runnable callbackFunction, ExportRunOptions importOptions, ProgressTask parentTask) {
        final ExportConfig unit = (ExportConfig) exportJob.getUnits().get(0);

        final ExportTarget exportTarget = unit.getCollectionSource();

        final String targetCollectionName = unit.getTargetSpec().getCollectionName();
        final String targetDatabaseName = unit.getTargetSpec().getDatabaseName();
        final InsertionMode mode = unit.getTargetSpec().getInsertionMode();

        final ConnectionEntry sourceConnectionInfo = connectionManager.findConnection(unit.getCollectionSource().getConnectionId());
        final ConnectionEntry targetConnectionInfo = connectionManager.findConnection(unit.getTargetSpec().getConnectionId());

        // Opens separate clients for the source and the target, even when both use the same
        // connection entry.
        final ClientConnection sourceMongoConn = ClientConnections.open(sourceConnectionInfo, importOptions.getConnectionOptions());
        final ClientConnection targetMongoConn = ClientConnections.open(targetConnectionInfo, importOptions.getConnectionOptions());

        // E.g. source sales.orders copied to archive.orders gives "Import collection:
        // sales.orders@<source address> → archive.orders@<target address>".
        String title = "Import collection: " + exportTarget.getSourceDatabase() + "." + exportTarget.getSourceCollection() + "@" + sourceConnectionInfo.getServerAddress() + " → " + targetDatabaseName + "." + targetCollectionName + "@" + targetConnectionInfo.getServerAddress();

        Function<String, Void> onCompleted = result -> {
            callbackFunction.run();
            return null;
        };

        Consumer<Throwable> onFailed = throwable -> onCompleted.apply(ErrorUtils.toMessage("", throwable));

        final ProgressTask task = taskManager.newTask().parent(parentTask)
                .onDone(onCompleted).onFailure(onFailed)
                .title(title).options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY).description("Importing documents").cancellable(true).create();

        final CollectionSink targetConnection = new CollectionSink(targetMongoConn, targetDatabaseName, targetCollectionName, mode);

        List maskingFields = new ArrayList<>();
        boolean shouldMask = false;

        MaskedFieldsView maskedFieldsView = unit.getTargetSpec().getMaskingConfig().getMaskedFieldsView();
        if (JobSupport.isDataMaskingEnabled() && maskedFieldsView != null) {
            maskingFields = maskedFieldsView.getMaskedFields();
            shouldMask = maskedFieldsView.getMaskedFieldCount() > 0;
        }

        // Queries the whole source collection through a find query built for the source namespace.
        SampleQuery sampleSource = new SampleQuery(sourceMongoConn, FindQueryBuilder.create(exportTarget.getSourceDatabase(), exportTarget.getSourceCollection()), true, true);
        // The masking sample limit is set on the query itself rather than passed to the source
        // constructor.
        if (shouldMask && JobSupport.isMaskingSampleLimited()) {
            sampleSource.query.setLimit(JobSupport.MASKING_SAMPLE_SIZE);
        }

        // Documents are masked in MaskingContext before they reach the collection sink.
        final SampleRunner importer = new SampleRunner(sampleSource, new MaskingContext(targetConnection, maskingFields, null));

        task.addHandle(runImportTask(importer, task));
    }

    /**
     * Fails a task from a worker thread: the operation marks the task running and then fails it
     * with the given message and cause. It goes through submitTask so it gets a handle and
     * progress binding like any other operation.
     */
    private void reportFailure(ProgressTask task, String message, Throwable throwable) {
        final BackgroundOperation importer = BackgroundOperation.of(() -> {
            task.markRunning();
            task.fail(message, throwable);
        });
        this.submitTask(importer, new OperationHandle(), task);
    }

    /**
     * Wraps a sink so that each document written is also inspected. The element named by the
     * unit's display name is recorded in SettingsProvider under the unit id, and documents without
     * that element are passed on without being recorded. Only units whose isActive is true are
     * wrapped.
     */
    private ObservedSink createDocumentCallback(
            ExportUnit exportUnit,
            DocumentSink handler) {

        return new ObservedSink(
                handler,
                documentRecord -> {
                    DocumentElement docEl = documentRecord.getElement(exportUnit.getDisplayName());
                    if (docEl != null) {
                        SettingsProvider.getInstance().recordValue(exportUnit.getUnitId(), exportUnit.getDisplayName(), docEl);
                    }
                });
    }

    /**
     * Builds one source/sink pair per source that the unit creates. Collection units get one
     * collection sink each, and formatted units get one file or target sink each. Any other unit
     * kind yields an empty list, which exportUnit reports as "source doesn't exist".
     */
    private List<SourceSinkPair> collectExportSources(ExportSettings exportPreferences, ExportUnit exportUnit, ClientConnection sourceConnection, ExportRunOptions migrationOptions) throws Exception {
        java.util.List<SourceSinkPair> sourceAndTargetList = new ArrayList<>();

        // The view is used only to decide whether masking is requested; the sources handle the
        // masking itself.
        MaskedFieldsView maskedFieldsView = exportUnit.getDataMaskingUnit().getMaskedFieldsView();

        // Each pair holds a collection name and its source. The third argument is true only when
        // the view exists and has at least one masked field.
        List<Pair<java.lang.String, DocumentSource>> pairList = exportUnit.createSources(sourceConnection, exportPreferences, maskedFieldsView != null && maskedFieldsView.getMaskedFieldCount() != 0, true);

        if (exportUnit instanceof CollectionExportUnit) {

            for (Pair<java.lang.String, DocumentSource> p : pairList) {

                DocumentSource sampleSource = p.getSecond();
                // A fresh sink is created per source using the run's connection options, so
                // sources never share a sink.
                DocumentSink importTask = ((CollectionExportUnit) exportUnit).createSink(migrationOptions.getConnectionOptions());
                if (exportUnit.isActive()) {
                    importTask = createDocumentCallback(exportUnit, importTask);
                }

                sourceAndTargetList.add(new SourceSinkPair(sampleSource, importTask));
            }

        } else if (exportUnit instanceof FormattedExportUnit) {

            // For file targets each source gets its own path, derived from the base path and the
            // collection name.
            if (exportUnit.getTarget().getLocation() instanceof FileLocation) {
                for (Pair<java.lang.String, DocumentSource> p : pairList) {

                    java.lang.String fullCollName = p.getFirst();
                    Path basePath = ((FileLocation) exportUnit.getTarget().getLocation()).getPath();
                    Path targetPath;

                    // An empty or null name writes straight to the base path as a single file.
                    // Otherwise, with base /out, name shop.orders and an extension of ".json", the
                    // target is /out/shop.orders.json.
                    if (Strings.isNullOrEmpty(fullCollName)) {
                        targetPath = basePath;
                    } else {
                        targetPath = Paths.get(basePath.toString(), p.getFirst() + exportUnit.getFileExtension());
                    }

                    // resolvePath is applied to the joined path, after the name and extension have
                    // been appended.
                    targetPath = exportUnit.resolvePath(targetPath);

                    // Only in the per-collection layout is the base path the folder the files go
                    // into; it is made when missing (files are written when the runs start).
                    if (!Strings.isNullOrEmpty(fullCollName)) {
                        Path cleanPath = exportUnit.resolvePath(basePath);
                        // Runs once per pair, so the same folder is resolved and cleared again for
                        // each collection.
                        exportUnit.clearPath(cleanPath);
                    }

                    // The file sink is built for the resolved path with the run's export options.
                    DocumentSink importTask = ((FormattedExportUnit) exportUnit).createSink(new FileTarget(FileLocation.of(targetPath)), migrationOptions.getExportOptions());
                    if (exportUnit.isActive()) {
                        importTask = createDocumentCallback(exportUnit, importTask);
                    }

                    // The pair keeps the target path so exportUnit can show it as the subtask's
                    // output file.
                    sourceAndTargetList.add(new SourceSinkPair(p.getSecond(), importTask, targetPath));
                }
            } else {
                // For non-file targets every source writes to the unit's own target, each through
                // its own sink.
                for (Pair<java.lang.String, DocumentSource> p : pairList) {

                    DocumentSink sink = ((FormattedExportUnit) exportUnit).createSink(exportUnit.getTarget(),
                            migrationOptions.getExportOptions());
                    if (exportUnit.isActive()) {
                        sink = createDocumentCallback(exportUnit, sink);
                    }

                    sourceAndTargetList.add(new SourceSinkPair(p.getSecond(), sink));
                }
            }
        } else if (exportUnit instanceof MongoDumpExportUnit) {
            // Dump units are sent to exportFromSource by execute, so here they add no pair and
            // only log.
            Logger.error("Shouldn't receive a BSONExportUnit at this point");
        } else {
            Logger.error("Unsupported export unit: " + exportUnit);
        }

        return sourceAndTargetList;
    }

    /**
     * Builds one mongorestore command per archive unit. Per-database tasks sit under progressTask,
     * each mapped collection gets a task under its database, and further child tasks are created
     * on demand for the process. One handle is returned per submitted process.
     */
    private List<OperationHandle> runBsonImport(ConnectionEntry targetInfo, Supplier backgroundRunnerSupplier, ProgressTask progressTask, ExportJob exportJob) {
        final List<OperationHandle> handles = new ArrayList<>();
        final List<MongoRestoreProcess> importedUnits = new ArrayList<>();
        // If any archive unit asks to stop on error, the whole run's error message uses the
        // stop-on-error label.
        boolean found = false;
        for (ExportSpec unit : (List<ExportSpec>) exportJob.getUnits()) {
            if (unit instanceof ArchiveImportUnit && ((ArchiveImportUnit) unit).getOptions().isStopOnError()) {
                found = true;
                break;
            }
        }
        final boolean stopOnError = found;
        // Shared by every database and collection task. Any failure fails the whole BSON task and
        // destroys every restore process started so far, so one error stops them all.
        final Consumer<Throwable> errorHandler = throwable -> {
            java.lang.String text;
            if (stopOnError) {
                Logger.debug("--stopOnError: {0}", throwable);
                text = "--stopOnError";
            } else {
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
                text = "Failed to operate bson import";
            }
            progressTask.fail(text, throwable);
            importedUnits.forEach(MongoRestoreProcess::destroy);
        };
        // The supplier from MongoToolsLocator yields the executor that builds mongorestore
        // commands for the target.
        final ToolExecutor importRunner = (ToolExecutor) backgroundRunnerSupplier.get();
        // Without an executor the BSON task is failed through the shared handler and no unit is
        // started.
        if (importRunner == null) {
            Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
            errorHandler.accept(new IllegalStateException("Cannot use mongoRestore for import from BSON. Aborting import operation."));
            return Collections.emptyList();
        }
        // one parent task per database, created on first use
        final Map<java.lang.String, ProgressTask> backgroundOperationsMap = new ComputingMap((Function<java.lang.String, ProgressTask>) databaseName -> taskManager.newTask().parent(progressTask)
                .onFailure(errorHandler).title(databaseName)
                .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).cancellable(true).create());
        // Only archive units are restored; the loop skips any other unit type.
        for (ExportSpec unit : (List<ExportSpec>) exportJob.getUnits()) {
            if (!(unit instanceof ArchiveImportUnit)) {
                continue;
            }
            final ArchiveImportUnit archiveImportUnit = (ArchiveImportUnit) unit;
            // The command starts from the target connection, and the unit's tool arguments follow.
            // In archive mode no source path is added here.
            final CommandBuilder report = importRunner.builder(targetInfo);
            report.addAll(archiveImportUnit.getOptions().getToolArguments());
            if (!archiveImportUnit.getOptions().isArchive()) {
                report.addRaw(archiveImportUnit.getSource().toString());
            }
            // Per-unit map of collection tasks, keyed by MongoRestoreProcess.key(database,
            // collection).
            final Map<java.lang.String, ProgressTask> backgroundOperations = new HashMap<java.lang.String, ProgressTask>();
            // Asking backgroundOperationsMap for a database name creates that database's task on
            // first use, so each collection task lands under its database.
            for (CollectionMapping importFrom : archiveImportUnit.getCollectionMappings()) {
                final String databaseCollectionPair = MongoRestoreProcess.key(importFrom.getDatabaseName(), importFrom.getCollectionName());
                // A repeated namespace only logs a warning; the first task made for it is kept.
                if (backgroundOperations.containsKey(databaseCollectionPair)) {
                    Logger.warn("Background operations map already contains key {0}", databaseCollectionPair);
                } else {
                    ProgressTask matchingTask = taskManager.newTask().parent(backgroundOperationsMap.get(importFrom.getDatabaseName()))
                            .onFailure(errorHandler).title(importFrom.getCollectionName())
                            .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION)
                            .description("Importing " + importFrom.getSourceDatabaseName() + "." + importFrom.getSourceCollectionName() + "  as  " + importFrom.getDatabaseName() + "." + importFrom.getCollectionName())
                            .cancellable(true)
                            .create();
                    backgroundOperations.put(databaseCollectionPair, matchingTask);
                }
            }
            // Where this unit's progress lives: the top task for all-databases or archive runs,
            // the database task for database-level runs, and otherwise the task of the source
            // collection.
            final ProgressTask parent;
            if (archiveImportUnit.getOptions().isAllDatabases() || archiveImportUnit.getOptions().isArchive()) {
                parent = progressTask;
            } else if (archiveImportUnit.getOptions().isDatabaseLevel()) {
                // Keyed by the unit's source database. If no mapping created that task yet, the
                // computing map creates it here.
                parent = backgroundOperationsMap.get(archiveImportUnit.getOptions().getSourceDatabase());
            } else {
                final java.lang.String collectionKey = MongoRestoreProcess.key(archiveImportUnit.getOptions().getSourceDatabase(), archiveImportUnit.getOptions().getSourceCollection());
                if (backgroundOperations.containsKey(collectionKey)) {
                    parent = backgroundOperations.get(collectionKey);
                } else {
                    // Falls back to the top task when the source collection has no mapped task.
                    Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                    parent = progressTask;
                }
            }
            // Seeded with the unit's collection tasks, so known keys return their task. Unknown
            // keys get a new indeterminate child under parent, titled from the key.
            final Map<java.lang.String, ProgressTask> childOperations = new ComputingMap(backgroundOperations, (Function<java.lang.String, ProgressTask>) operationKey -> taskManager.newTask().parent(parent)
                    .onFailure(errorHandler).title(MongoRestoreProcess.displayName(operationKey))
                    .options(TaskOption.INDETERMINATE_PROGRESS, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION).description("").create());
            // The process receives the command, its parent task and the child map. It is kept in
            // importedUnits so the error handler can destroy it.
            final MongoRestoreProcess importUnit = new MongoRestoreProcess(report, parent, childOperations);
            importedUnits.add(importUnit);
            // The handle is registered on parent, but submitTask binds progress to the top BSON
            // task.
            OperationHandle handle = new OperationHandle();
            parent.addHandle(handle);
            handles.add(handle);
            this.submitTask(importUnit, handle, progressTask);
        }
        // Callers get a read-only view of the handles.
        return Collections.unmodifiableList(handles);
    }

    /**
     * Sets the import listener before the job is submitted, then registers the handle on the task.
     */
    public OperationHandle startDocumentTask(ImportOperation job, ProgressTask progressTask) {
        OperationHandle handle = new OperationHandle();
        job.setListener(createHandler(progressTask, handle, OperationType.IMPORT));
        submitTask(job, handle, progressTask);
        progressTask.addHandle(handle);
        return handle;
    }

    /**
     * Self-closing listener with no label, used for single-pass import, export and copy runs.
     */
    private RunListener createHandler(ProgressTask dataTarget, OperationHandle handle, OperationType operation) {
        return createHandlerInstance(dataTarget, handle, true, operation, "");
    }

    /**
     * Self-closing listener whose progress text is prefixed with label, used to tell the two copy
     * passes apart.
     */
    private RunListener createLabeledHandler(ProgressTask dataTarget, OperationHandle handle, OperationType operation, String label) {
        return createHandlerInstance(dataTarget, handle, true, operation, label);
    }

    /**
     * Every listener is a ProgressListener that reports on dataTarget and handle for the given
     * operation type. It also gets this service.
     */
    private RunListener createHandlerInstance(ProgressTask dataTarget,
                                              OperationHandle handle,
                                              boolean selfClosingHandler,
                                              OperationType operation,
                                              String label) {
        return new ProgressListener(this, dataTarget, handle, operation, selfClosingHandler, label);
    }

    /**
     * Copies a collection and returns the handle for the first (or only) pass. The two-pass path
     * is used only when source and target are the same collection, the insertion mode is not
     * DROP_EXISTING_COLLECTION and batchSizeLimitOverridden is false. Any other combination, such
     * as the same collection with DROP_EXISTING_COLLECTION, copies directly.
     */
    public OperationHandle copyCollection(
            Connection conn,
            String sourceDbName,
            String sourceCollName,
            ProgressTask dataTarget,
            Connection targetConn,
            String targetDbName,
            String targetCollName,
            InsertionMode insertionMode,
            boolean batchSizeLimitOverridden,
            boolean transferIndexes) {

        OperationHandle handle = new OperationHandle();

        // copying a collection onto itself goes through a temporary collection in two passes
        if (canCopyInPlace(conn, sourceDbName, sourceCollName, targetConn, targetDbName, targetCollName, insertionMode) && !batchSizeLimitOverridden) {

            // A unique temporary name on the target database holds the documents between the two
            // passes.
            String tempCollName = tempCollectionName(targetCollName);
            // Pass 1 listener: the temp-collection listener with its drop flag set wraps a
            // chained, labeled listener bound to the main handle.
            RunListener setupTempColl = createDatabaseHandler(
                    targetConn,
                    targetDbName,
                    tempCollName,
                    true,
                    new ChainedListener(this, createLabeledHandler
                            (dataTarget, handle, OperationType.COPY, "Pass 1/2 (source → temp): ")));

            // Pass 1 always uses DROP_EXISTING_COLLECTION for the temporary collection, whatever
            // mode the caller asked for.
            SampleRunner copyToTemp = CopyRunners.create(
                    conn,
                    sourceDbName,
                    sourceCollName,
                    targetConn,
                    targetDbName,
                    tempCollName,
                    batchSizeLimitOverridden,
                    InsertionMode.DROP_EXISTING_COLLECTION,
                    transferIndexes);
            copyToTemp.setListener(setupTempColl);

            // Pass 2 gets its own handle, so its progress and cancellation are tracked apart from
            // pass 1.
            OperationHandle copyToTempHandle = new OperationHandle();
            // Pass 2 listener: the same temporary collection, with the drop flag off.
            RunListener copyFromTemp = createDatabaseHandler(
                    targetConn,
                    targetDbName,
                    tempCollName,
                    false,
                    createLabeledHandler(dataTarget, copyToTempHandle, OperationType.COPY, "Pass 2/2 (temp → target): "));

            // Pass 2 reads from the temporary collection and writes to the real target on the same
            // connection, using the caller's insertion mode.
            SampleRunner copyFromTempToTarget = CopyRunners.create(
                    targetConn,
                    targetDbName,
                    tempCollName,
                    targetConn,
                    targetDbName,
                    targetCollName,
                    batchSizeLimitOverridden,
                    insertionMode,
                    transferIndexes);
            copyFromTempToTarget.setListener(copyFromTemp);

            // Runs the two runners in list order, each paired with its handle.
            SequentialOperation copy = new SequentialOperation(Lists.newArrayList(new Pair[]{
                    new Pair(handle, copyToTemp),
                    new Pair(copyToTempHandle, copyFromTempToTarget)}));
            // Both passes run inside one future on the default pool.
            Future<?> future = WorkerPools.DEFAULT_POOL.submit(copy);
            // Both handles are linked to that single future, so cancelling either one stops the
            // whole copy.
            CancellationLinks.linkAll(
                    Lists.newArrayList(new OperationHandle[]{handle, copyToTempHandle}),
                    future, copy);
            // Binds the sequential copy and its future to the caller's task for progress.
            copy.attach(dataTarget, future);
        } else {
            // Direct copy in one pass, with the caller's insertion mode and batch setting.
            RunListener importTask = createHandler(dataTarget, handle, OperationType.COPY);
            SampleRunner importer = CopyRunners.create(
                    conn,
                    sourceDbName,
                    sourceCollName,
                    targetConn,
                    targetDbName,
                    targetCollName,
                    batchSizeLimitOverridden,
                    insertionMode,
                    transferIndexes);
            importer.setListener(importTask);
            // The handle is not registered on dataTarget here; it is only returned to the caller.
            submitTask(importer, handle, dataTarget);
        }
        return handle;
    }

    /**
     * Validates a JSON file on the default pool. Progress is reported through a ValidationProgress
     * listener, and the returned handle is linked to the future for cancellation.
     */
    public OperationHandle runSourceTask(String sourceFile, ProgressTask dataTarget) {
        OperationHandle handle = new OperationHandle();
        JsonValidationTask importer = new JsonValidationTask(sourceFile);

        importer.setListener(new ValidationProgress(dataTarget));
        Future<?> future = WorkerPools.DEFAULT_POOL.submit(importer);
        CancellationLinks.link(handle, future, importer);
        ProgressBinding.bind(dataTarget, importer, future, handle);

        return handle;
    }

    /**
     * Registers the handle on the task before the listener is set and the runner submitted.
     */
    public OperationHandle runImportTask(SampleRunner importer, ProgressTask dataTarget) {
        OperationHandle handle = new OperationHandle();
        dataTarget.addHandle(handle);
        importer.setListener(createHandler(dataTarget, handle, OperationType.IMPORT));
        submitTask(importer, handle, dataTarget);
        return handle;
    }

    /**
     * Same as runImportTask, except the listener reports an export and the handle is registered
     * after submitting.
     */
    public OperationHandle runExportTask(final SampleRunner importer, final ProgressTask dataTarget) {
        final OperationHandle handle = new OperationHandle();

        importer.setListener(createHandler(dataTarget, handle, OperationType.EXPORT));
        submitTask(importer, handle, dataTarget);
        dataTarget.addHandle(handle);

        return handle;
    }

    /**
     * Runs an export on the dedicated export pool instead of the default pool. The caller decides
     * whether the listener is self-closing, and no handle is added to dataTarget.
     */
    public OperationHandle runExportInPool(final SampleRunner export, final ProgressTask dataTarget, final boolean selfClosingHandler) {
        final OperationHandle handle = new OperationHandle();
        final RunListener handler = this.createHandlerInstance(dataTarget, handle, selfClosingHandler, OperationType.EXPORT, "");
        export.setListener(handler);
        final Future<?> future = WorkerPools.EXPORT_POOL.submit(export);
        CancellationLinks.link(handle, future, export);
        ProgressBinding.bind(dataTarget, export, future, handle);
        return handle;
    }

    /**
     * Common submit path: runs the operation on the default pool, links the handle to the future
     * for cancellation, and binds the task to the operation for progress.
     */
    private void submitTask(BackgroundOperation importer, OperationHandle handle, ProgressTask dataTarget) {
        Future<?> future = WorkerPools.DEFAULT_POOL.submit(importer);
        CancellationLinks.link(handle, future, importer);
        ProgressBinding.bind(dataTarget, importer, future, handle);
    }

    /**
     * True only for the same collection with an insertion mode other than
     * DROP_EXISTING_COLLECTION.
     */
    private static boolean canCopyInPlace(Connection conn1, String dbName1, String collName1,
                                          Connection conn2, String dbName2, String collName2,
                                          InsertionMode insertionMode) {
        return sameCollection(conn1, dbName1, collName1, conn2, dbName2, collName2)
                && insertionMode != InsertionMode.DROP_EXISTING_COLLECTION;
    }

    /**
     * The same server per isSameServer, plus exact, case-sensitive database and collection names.
     */
    private static boolean sameCollection(Connection conn1, String dbName1, String collName1, Connection conn2, String dbName2, String collName2) {
        return conn1.isSameServer(conn2) && dbName1.equals(dbName2) && collName1.equals(collName2);
    }

    /**
     * Resolves the database on the given connection and wraps handler in a temp-collection
     * listener for that collection. The flag tells the listener whether it belongs to pass 1.
     */
    private static RunListener createDatabaseHandler(
            Connection conn,
            String dbName,
            String targetCollName,
            boolean dropExistingCollectionOfPass1,
            RunListener handler) {
        MongoDatabase db = conn.getDatabase(dbName);
        return new TempCollectionListener(dropExistingCollectionOfPass1, handler, db, targetCollName);
    }

    /**
     * Builds the target name followed by a temp marker, the current local time in yyyy-MM-dd
     * HH:mm:ss form and six random digits. The digits keep apart two copies of the same collection
     * started in the same second.
     */
    private static String tempCollectionName(String targetCollName) {
        return String.format(
                "%s.temp (Workbench export @ %s.%s)",
                targetCollName,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()),
                RandomStringUtils.randomNumeric(6));
    }
}
