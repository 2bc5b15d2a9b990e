/*
 * Builds and runs a mongodump command for one export unit, so the unit's source ends up as dump
 * files under its target path. A unit is made either empty or from a stored id, source and target,
 * and both constructors fix the format to MONGODUMP. createExporter finds the executable, and
 * Exporter.run reads the unit's source and target to assemble the arguments. run then starts the
 * process on a background thread and returns at once, with the outcome reported later to the
 * progress task or the error handler.
 */
package t3.utils.export.unit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;

import com.mongodb.MongoClientOptions;

import app.tool.CommandBuilder;
import app.tool.DumpTool;
import app.tool.ShellProcess;
import app.tool.ToolException;
import t3.utils.BackgroundThread;
import t3.utils.CommandArgument;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.target.ExportTarget;
import t3.utils.mongotools.MongoToolsLocator;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;

/**
 * Writes the source's collections as BSON files through the mongodump tool, into the target folder.
 */
public class MongoDumpExportUnit extends ExportUnit {

    public MongoDumpExportUnit() {
        super(ExportFormat.MONGODUMP);
    }

    private MongoDumpExportUnit(UUID unitId, ExportSource source, ExportTarget target) {
        super(unitId, source, target, false, null, ExportFormat.MONGODUMP);
    }

    public static MongoDumpExportUnit fromMap(UUID unitId, ExportSource source, ExportTarget target, Map map) {
        return new MongoDumpExportUnit(unitId, source, target);
    }

    @Override
    public String getFileExtension() {
        // Empty because mongodump writes a folder of files under --out rather than one file with
        // an extension.
        return "";
    }

    @Override
    protected Document buildUnitSpecificDetails() {
        return new Document();
    }

    /**
     * The mongodump run of this unit, with the tool in the tools folder (none: on the PATH).
     */
    public Exporter createExporter(Path toolsFolder, Charset charset) {
        return new Exporter(new MongoToolsLocator(toolsFolder).executable("mongodump"));
    }

    public class Exporter {

        /**
         * The path or command name of mongodump as resolved by the locator; every run of this
         * exporter uses it.
         */
        private final String executable;

        Exporter(String executable) {
            this.executable = executable;
        }

        /**
         * Runs mongodump in the background; the task finishes when it exits well, else the error
         * handler gets its output.
         */
        public void run(Object service, MongoClientOptions connectionOptions, TaskExecutor executor,
                        ProgressTask task, Consumer<Exception> errorHandler) throws ToolException {
            ExportSource source = getSource();
            // The same resolved folder serves as --out and as the task's output file, so the task
            // points at what mongodump writes.
            Path folder = resolvePath(getTarget().getPath());
            // An open connection's entry is preferred; when none is open for the id, the stored
            // connection with that id is used instead.
            Connection open = ConnectionManager.getInstance().getConnection(source.getConnectionId());
            CommandBuilder command = new DumpTool(executable, null)
                    .builder(open != null ? open.getConnectionEntry() : ConnectionManager.getInstance().findConnection(source.getConnectionId()))
                    .add(new CommandArgument("--out", folder.toString()));
            // Each of the following arguments is added only when the source sets it; without --db,
            // mongodump dumps every database the connection reaches.
            if (source.getDatabaseName() != null) {
                command.add(new CommandArgument("--db", source.getDatabaseName()));
            }
            if (source.getCollectionName() != null) {
                command.add(new CommandArgument("--collection", source.getCollectionName()));
            }
            // Only find-query sources carry a filter, which is passed on to restrict the dumped
            // documents.
            if (source instanceof FindQuerySource) {
                command.add(new CommandArgument("--query", ((FindQuerySource) source).getFilter()));
            }
            // The task is marked running and given its output before the thread starts, so its
            // state is set even before the process exists.
            task.markRunning();
            task.setOutputFile(folder);
            new BackgroundThread(() -> {
                try {
                    ShellProcess process = command.run();
                    // The whole output is read until the stream closes before waitFor, and is kept
                    // to explain a failure.
                    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    // Exit code 0 finishes the task; any other code hands the trimmed output to
                    // the error handler, and the task is not finished here.
                    if (process.waitFor() == 0) {
                        task.finish();
                    } else {
                        errorHandler.accept(new IOException("mongodump failed: " + output.trim()));
                    }
                } catch (ToolException | IOException | InterruptedException e) {
                    // Failures in starting, reading or waiting surface only here, since run has
                    // already returned to its caller.
                    errorHandler.accept(e);
                }
            }, "mongodump").start();
        }
    }
}
