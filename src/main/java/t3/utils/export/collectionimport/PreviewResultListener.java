package t3.utils.export.collectionimport;

import java.util.List;

import t3.jobs.JobSupport;
import t3.utils.swt.UiUtils;
import t3.utils.document.DocumentRecord;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Receives sample run callbacks, possibly off the UI thread, and forwards every preview update
 * through asyncExec.
 */
class PreviewResultListener implements RunListener {

    final SampleSink resultSource;
    final ArchiveImportTab panel;

    PreviewResultListener(ArchiveImportTab panel, SampleSink resultSource) {
        this.panel = panel;
        this.resultSource = resultSource;
    }

    @Override
    public void onStarted(long total) {
    }

    @Override
    public void onProgress(long done, long total) {
    }

    @Override
    public void onFinished(long done) {
        SampleSink rs = resultSource;
        // Samples are prepared inside the UI runnable. The pane is checked for disposal only
        // after that, because the tab may close while the run goes on.
        UiUtils.asyncExec(() -> {
            List<DocumentRecord> docs = rs.getDocuments();
            docs.forEach(JobSupport::prepare);
            // The tab can be closed before this runnable executes, so the pane must be checked
            // here.
            if (UiUtils.isDisposed(panel.jsonPreview)) {
                return;
            }
            panel.jsonPreview.setBusy(false);
            panel.jsonPreview.showDocuments(docs);
        });
    }

    @Override
    public void onFailed(Throwable t) {
        // The failure's message is shown in the pane; the busy state ends in the same way as
        // on success.
        UiUtils.asyncExec(() -> {
            if (UiUtils.isDisposed(panel.jsonPreview)) {
                return;
            }
            panel.jsonPreview.setBusy(false);
            panel.jsonPreview.showMessage(t.getMessage());
        });
    }
    
}
