/*
 * Run listener for a sampling job started from the JSON import page: it ignores start and
 * progress, and on finish or failure it switches to the UI thread to update the page's preview
 * pane. On finish it also builds a collection schema from the sampled documents and, if the first
 * selected entry's masking unit has no fields view yet, seeds one from that schema.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.jobs.JobSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.SampleSchemas;
import t3.utils.document.DocumentRecord;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.swt.UiUtils;
import t3.utils.transfer.importexport.runners.RunListener;

class ImportTaskListener implements RunListener {

    final SampleSink selection;
    final List selectedIndices;
    final JsonImportTab page;

    ImportTaskListener(JsonImportTab page, SampleSink selection, List selectedIndices) {

        this.page = page;
        this.selection = selection;
        this.selectedIndices = selectedIndices;
    }

    @Override
    public void onStarted(long total) {
    }

    @Override
    public void onProgress(long done, long total) {
    }

    @Override
    public void onFinished(long done) {

        // Local copies are what the lambda captures; it runs later, on the UI thread.
        SampleSink selection = this.selection;
        List selectedIndices = this.selectedIndices;

        UiUtils.runInUi(() -> {
            List<DocumentRecord> documents = selection.getDocuments();
            SourceCollection collection = SampleSchemas.fromDocuments(page.defaultCollectionName, documents, true, true,  true);
            // Only the entry at the first selected index gets the view, so selectedIndices must
            // hold at least one valid index into page.importSources.
            MaskingUnit dataMasking = ((ImportEntry) page.importSources.get((Integer) selectedIndices.get(0))).getDataMasking();
            // A view that already exists is kept, so the fields already masked on that entry are
            // not replaced by a later sample.
            if (dataMasking.getMaskedFieldsView() == null) {
                dataMasking.setMaskedFieldsView(new MaskedFieldsView(collection));
            }
            documents.forEach(JobSupport::prepare);
            // The pane may be disposed while sampling ran; in that case the documents are
            // dropped.
            if (UiUtils.isDisposed(page.previewPane)) {
                return;
            }
            page.previewPane.setBusy(false);
            page.previewPane.showDocuments(documents);
        });
    }

    @Override
    public void onFailed(Throwable error) {

        UiUtils.runInUi(() -> {
            // The same disposed check as on success applies, so the error message is dropped if
            // the pane has gone.
            if (UiUtils.isDisposed(page.previewPane)) {
                return;
            }
            page.previewPane.setBusy(false);
            page.previewPane.showMessage(error.getMessage());
        });
    }
}
