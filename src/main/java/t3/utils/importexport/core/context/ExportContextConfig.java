/*
 * Adapts an output format to the sink calls: open writes the format's opening, each record is
 * converted to a BSON document and written, and close writes the ending.
 */
package t3.utils.importexport.core.context;

import java.io.Writer;

import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.importexport.core.context.format.OutputFormat;
import t3.utils.transfer.importexport.sinks.DocumentSink;

/**
 * Writes documents as text in an output format (JSON, CSV, SQL) to a writer, which it closes.
 */
public class ExportContextConfig implements DocumentSink {

    private final OutputFormat format;
    private final Writer out;

    public ExportContextConfig(OutputFormat format, Writer out) {
        this.format = format;
        this.out = out;
    }

    @Override
    public void open() throws Exception {
        format.begin(out);
    }

    @Override
    public void write(DocumentRecord document) throws Exception {
        format.write(out, DocumentConverter.convert(document));
    }

    @Override
    public void close() throws Exception {
        // The writer is closed even when the ending throws; formats that buffer, such as CSV
        // without fields, write all their text only here.
        try {
            format.end(out);
        } finally {
            out.close();
        }
    }
}
