package t3.utils.export.collectionimport;

import java.util.List;
import java.util.stream.Collectors;

import t3.jobs.JobSupport;
import t3.utils.swt.UiUtils;
import t3.utils.document.DocumentRecord;
import t3.utils.data.DocumentFormatter;
import t3.utils.data.importexport.reader.SampleSink;
import t3.utils.data.importexport.task.SampleTask;
import t3.utils.data.importexport.task.SampleTaskListener;

/**
 * Receives sample task callbacks, possibly off the UI thread, and forwards every viewer update
 * through asyncExec.
 */
class PreviewResultListener implements SampleTaskListener {

    final SampleSink resultSource;
    final ArchiveImportTab panel;

    PreviewResultListener(ArchiveImportTab panel, SampleSink resultSource) {
        this.panel = panel;
        this.resultSource = resultSource;
    }

    @Override
    public void onComplete(SampleTask task) {
        SampleSink rs = resultSource;
        // Samples are formatted inside the UI runnable. The viewer is checked for disposal only
        // after formatting, because the tab may close while the task runs.
        UiUtils.asyncExec(() -> {
            DocumentFormatter docHelper = new DocumentFormatter();
            List<DocumentRecord> docs = rs.getSamples();
            docs.forEach(JobSupport::prepare);
            List text = (List) docs.stream()
                    .map(d -> docHelper.getJsonWriter().write(d).text)
                    .collect(Collectors.toList());
            // The tab can be closed before this runnable executes, so the viewer must be checked
            // here.
            if (UiUtils.isDisposed(panel.previewViewer)) {
                return;
            }
            panel.previewViewer.setLoading(false);
            panel.previewViewer.setLines(text);
        });
    }

    @Override
    public void onReset(SampleTask task) {
        // A reset clears the preview and ends the loading state, so the spinner does not stay on.
        UiUtils.asyncExec(() -> {
            if (UiUtils.isDisposed(panel.previewViewer)) {
                return;
            }
            panel.previewViewer.setLoading(false);
            panel.previewViewer.clear();
        });
    }

    @Override
    public void onFailure(SampleTask task, Throwable t) {
        // The failure's message is shown in the viewer; the loading state ends in the same way as
        // on success.
        UiUtils.asyncExec(() -> {
            if (UiUtils.isDisposed(panel.previewViewer)) {
                return;
            }
            panel.previewViewer.setLoading(false);
            panel.previewViewer.setErrorMessage(t.getMessage());
        });
    }
    
}
