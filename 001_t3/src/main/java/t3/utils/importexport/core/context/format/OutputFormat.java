package t3.utils.importexport.core.context.format;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;

/**
 * A text format documents are exported in: what comes before, each document, and what ends it.
 */
public abstract class OutputFormat {

    protected int written;

    public void begin(Writer out) throws IOException {
    }

    public final void write(Writer out, Document document) throws IOException {
        writeDocument(out, document);
        written++;
    }

    protected abstract void writeDocument(Writer out, Document document) throws IOException;

    public void end(Writer out) throws IOException {
    }
}
