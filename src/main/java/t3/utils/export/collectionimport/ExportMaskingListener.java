/*
 * A run listener for a collection import's masked sample run. It ignores start and progress. On
 * finish it moves to the UI thread through the preview widget. The first finished run builds the
 * masking unit's fields view from the sample documents. Each run prepares the documents and shows
 * them in the JSON preview. On failure the error message is shown instead. Both paths clear the
 * preview's busy state.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.jobs.JobSupport;
import t3.utils.SampleSchemas;
import t3.utils.document.DocumentRecord;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.swt.UiUtils;
import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Shows the masked sample of a collection import's source in the tab's JSON preview; the first
 * sample gives the masking unit its fields view.
 */
class ExportMaskingListener implements RunListener {

    private final CollectionImportTab tab;
    private final SampleSink sink;

    ExportMaskingListener(CollectionImportTab tab, SampleSink sink) {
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
        UiUtils.asyncExecIfAlive(tab.jsonPreview, () -> {
            List<DocumentRecord> documents = sink.getDocuments();
            // Built only while no view exists, so later runs keep the view made from the first
            // sample.
            if (tab.srcMaskingUnit.getMaskedFieldsView() == null) {
                tab.srcMaskingUnit.setMaskedFieldsView(new MaskedFieldsView(
                        SampleSchemas.fromDocuments(tab.sourceCollection, documents, true, true, true)));
            }
            // Each sample document goes through JobSupport.prepare before display.
            documents.forEach(JobSupport::prepare);
            tab.jsonPreview.setBusy(false);
            tab.jsonPreview.showDocuments(documents);
        });
    }

    @Override
    public void onFailed(Throwable error) {
        UiUtils.asyncExecIfAlive(tab.jsonPreview, () -> {
            tab.jsonPreview.setBusy(false);
            // The preview shows only the error's message, not its stack trace.
            tab.jsonPreview.showMessage(error.getMessage());
        });
    }
}
