/*
 * Copies every document from a source to a sink as one background operation, reporting the start,
 * each written document, and the finish or failure to its listener. cancel sets a volatile flag
 * read between documents, so a cancelled run stops after the current write and still ends with
 * onFinished and the count so far. A MaskingContext given as sink is wrapped in a MaskingSink; any
 * other object is cast to DocumentSink.
 */
package t3.utils.transfer.importexport.runners;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.utils.docsview.BackgroundOperation;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sinks.MaskingSink;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * Reads every document of a source and writes it to a sink (masked first where the sink is a
 * masking context), telling its listener how far it got.
 */
public class SampleRunner implements BackgroundOperation {

    private final DocumentSource source;
    private final DocumentSink sink;
    private RunListener listener;
    private volatile boolean cancelled;

    public SampleRunner(DocumentSource source, Object sink) {
        this.source = source;
        this.sink = sink instanceof MaskingContext ? new MaskingSink((MaskingContext) sink) : (DocumentSink) sink;
    }

    public void setListener(RunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        long done = 0;
        try {
            source.open();
            // The nested finally blocks close the sink before the source and close each only if
            // its open succeeded; a close failure also reaches onFailed.
            try {
                sink.open();
                try {
                    long total = source.count();
                    listener.onStarted(total);
                    while (!cancelled && source.hasNext()) {
                        sink.write(source.next());
                        // With a total of 500, the third document reports onProgress(3, 500).
                        listener.onProgress(++done, total);
                    }
                } finally {
                    sink.close();
                }
            } finally {
                source.close();
            }
            // Reached only when opening, copying and both closes succeeded.
            listener.onFinished(done);
        } catch (Exception e) {
            listener.onFailed(e);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
