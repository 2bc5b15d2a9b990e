package t3.utils.export.collectionimport;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.jobs.JobSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.utils.SampleSchemas;
import t3.utils.document.DocumentRecord;
import t3.utils.preview.DocumentRenderer;
import t3.utils.preview.sampling.source.SampleSink;
import t3.utils.preview.sampling.task.SamplingTask;
import t3.utils.preview.sampling.task.SamplingTaskListener;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.swt.UiUtils;

/**
 * Receives the outcome of a sampling run for the import preview and pushes it onto the preview
 * pane on the UI thread.
 */
class ImportTaskListener implements SamplingTaskListener {

    final SampleSink selection;
    final List selectedIndices;
    final JsonImportTab page;

    ImportTaskListener(JsonImportTab page, SampleSink selection, List selectedIndices) {

        this.page = page;
        this.selection = selection;
        this.selectedIndices = selectedIndices;
    }

    @Override
    public void onSuccess(SamplingTask task) {

        SampleSink selection = this.selection;
        List selectedIndices = this.selectedIndices;

        // Masked-field setup and rendering run inside the UI callback, so the sink is read only
        // after the hop to the UI thread.
        UiUtils.runInUi(() -> {
            DocumentRenderer renderer = new DocumentRenderer();
            List documents = selection.getDocuments();
            SourceCollection collection = SampleSchemas.fromDocuments(page.defaultCollectionName, documents, true, true,  true);
            // Only the first selected row is used; selectedIndices must hold at least one Integer
            // index into page.importSources.
            MaskingUnit dataMasking = ((ImportEntry) page.importSources.get((Integer) selectedIndices.get(0))).getDataMasking();
            // A masked-field view is created from the sampled collection only once; a view set
            // earlier is kept.
            if (dataMasking.getMaskedFieldsView() == null) {
                dataMasking.setMaskedFieldsView(new MaskedFieldsView(collection));
            }
            // Each document is prepared before rendering so the rendered text reflects the
            // prepared form.
            documents.forEach((Consumer<DocumentRecord>) JobSupport::prepare);
            List lines = (List) documents.stream().map(d -> renderer.getSerializer().render(d).text).collect(Collectors.toList());
            // The pane may be disposed while sampling ran; in that case the rendered lines are
            // dropped.
            if (UiUtils.isDisposed(page.previewPane)) {
                return;
            }
            page.previewPane.setBusy(false);
            page.previewPane.setLines(lines);
        });
    }

    @Override
    public void onReset(SamplingTask task) {

        // A reset clears the preview and stops the busy indicator, unless the pane is already
        // disposed.
        UiUtils.runInUi(() -> {
            if (UiUtils.isDisposed(page.previewPane)) {
                return;
            }
            page.previewPane.setBusy(false);
            page.previewPane.clear();
        });
    }

    @Override
    public void onError(SamplingTask task, Throwable error) {

        // The error text replaces the preview; the busy indicator is cleared first.
        UiUtils.runInUi(() -> {
            if (UiUtils.isDisposed(page.previewPane)) {
                return;
            }
            page.previewPane.setBusy(false);
            page.previewPane.setErrorMessage(error.getMessage());
        });
    }
}
