/*
 * Waits for a preview conversion run to end, then puts the sink's documents, or the failure text,
 * into the tab's JSON preview. Start and progress events are ignored.
 */
package t3.utils.export.sqlimport;

import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.swt.UiUtils;
import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Shows the documents of a finished preview run (or its error) in the tab's JSON preview.
 */
class ConverterListener implements RunListener {

    private final SqlImportTab tab;
    private final SampleSink sink;

    ConverterListener(SqlImportTab tab, SampleSink sink) {
        this.tab = tab;
        this.sink = sink;
    }

    @Override
    public void onStarted(long total) {
    }

    @Override
    public void onProgress(long done, long total) {
    }

    @Override
    public void onFinished(long done) {
        // The preview is updated through UiUtils.asyncExecIfAlive with the preview widget, not
        // directly by this callback.
        UiUtils.asyncExecIfAlive(tab.jsonPreview, () -> tab.jsonPreview.showDocuments(sink.getDocuments()));
    }

    @Override
    public void onFailed(Throwable error) {
        // A failure with no message shows as "Failed to convert the rows: null".
        UiUtils.asyncExecIfAlive(tab.jsonPreview, () -> tab.jsonPreview.showMessage("Failed to convert the rows: " + error.getMessage()));
    }
}
