package t3.eldanex.mongodb.app;

import t3.utils.export.ExportJob;
import t3.utils.importexport.ImportExportService;
import t3.utils.progress.ProgressReporter;
import t3.utils.transfer.run.ExportRunOptions;

/**
 * Runs the import and export jobs the window hands over (a tab's run, a saved task's run) in the
 * background through the import and export runner.
 */
public class ExportScheduler {

    private final ImportExportService service;

    public ExportScheduler(ImportExportService service) {
        this.service = service;
    }

    /** Starts the job; once it is done the progress is finished and onDone runs. */
    public void schedule(ExportJob job, ProgressReporter progress, Runnable onDone, boolean runOnce) {
        service.startImport(job, new ExportRunOptions(), () -> {
            progress.finish();
            onDone.run();
        }, runOnce);
    }
}
