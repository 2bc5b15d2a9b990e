package t3.eldanex.mongodb.app;

import java.util.function.Supplier;

import t3.tasks.ExportTask;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportUnit;
import t3.utils.importexport.ImportExportService;
import t3.utils.progress.ProgressReporter;
import t3.utils.transfer.run.ExportRunOptions;

/**
 * Runs the export and import jobs that the main window hands over (a saved export task's job, an import
 * task's job) through the import-export service; runOnce is the service's overwriteTask.
 */
public class ExportScheduler {

    private final Supplier<ImportExportService> service;

    public ExportScheduler(Supplier<ImportExportService> service) {
        this.service = service;
    }

    public void schedule(ExportTask task, ProgressReporter progress, boolean runOnce) {
        // The saved task's job, with nothing to run when it ends.
        schedule(task.getJob(), progress, () -> { }, runOnce);
    }

    /** A job of export units is exported; any other job is imported, and onDone runs when it ends. */
    public void schedule(ExportJob job, ProgressReporter progress, Runnable onDone, boolean runOnce) {
        // Set before either path runs.
        progress.setDescription("Running " + job.getUnits().size() + " unit(s)");
        // The first unit decides for the whole job; an empty job goes to import.
        if (!job.getUnits().isEmpty() && job.getUnits().get(0) instanceof ExportUnit) {
            // On this path neither progress.finish nor onDone is called here.
            service.get().execute(job, new ExportRunOptions(), runOnce);
            return;
        }
        service.get().startImport(job, new ExportRunOptions(), () -> {
            progress.finish();
            onDone.run();
        }, runOnce);
    }
}
