package t3.utils.transfer.importexport.sources;

import java.io.IOException;

import t3.utils.document.DocumentRecord;
import t3.utils.export.DataLocation;
import t3.utils.export.csv.CsvReader;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * The rows of a CSV file or clipboard text as documents, at most limit of them (-1: all).
 */
public class CsvDocumentSource implements DocumentSource {

    private final DataLocation location;
    private final CsvReader reader;
    private final long limit;
    private DocumentRecord next;
    private long read;

    /**
     * Opens the source at once, so that a missing file is reported here.
     */
    public CsvDocumentSource(DataLocation location, CsvOptions options, long limit) throws IOException {
        this.location = location;
        this.reader = new CsvReader(location, options);
        this.limit = limit;
    }

    @Override
    public String getDisplayString() {
        return location.toString();
    }

    @Override
    public boolean hasNext() throws IOException {
        // A negative limit means no cap. Once limit documents have been handed out, no more rows
        // are read, even if the file holds more.
        if (next == null && (limit < 0 || read < limit)) {
            next = reader.nextDocument();
        }
        return next != null;
    }

    @Override
    public DocumentRecord next() throws IOException {
        // Fills next if needed. At the end of the rows next stays null, and null is returned.
        hasNext();
        DocumentRecord record = next;
        next = null;
        // Counted even when null is returned.
        read++;
        return record;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
