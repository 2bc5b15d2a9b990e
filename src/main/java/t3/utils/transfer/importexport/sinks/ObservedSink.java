/*
 * Wraps another sink, passing open and close through, and shows each document to the observer only
 * after the inner write returned.
 */
package t3.utils.transfer.importexport.sinks;

import java.util.function.Consumer;

import t3.utils.document.DocumentRecord;

/**
 * Writes to another sink and shows each written document to an observer.
 */
public class ObservedSink implements DocumentSink {

    private final DocumentSink sink;
    private final Consumer<DocumentRecord> observer;

    public ObservedSink(DocumentSink sink, Consumer<DocumentRecord> observer) {
        this.sink = sink;
        this.observer = observer;
    }

    @Override
    public void open() throws Exception {
        sink.open();
    }

    @Override
    public void write(DocumentRecord document) throws Exception {
        sink.write(document);
        // A write that throws skips the observer, so it sees only written documents.
        observer.accept(document);
    }

    @Override
    public void close() throws Exception {
        sink.close();
    }
}
