package t3.utils.importexport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.jobs.JobSupport;
import t3.utils.connman.client.ClientConnection;
import t3.utils.document.DocumentRecord;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.exceptions.ParseException;
import t3.utils.shell.parse.document.DocumentParser;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * Imports of JSON documents (shell JSON, one after another or as an array) into a collection.
 */
final class JsonImports {

    private JsonImports() {
    }

    static ImportOperation create(DataLocation source, ClientConnection connection, String databaseName, String collectionName,
                                  InsertionMode insertionMode, MaskedFieldsView maskedFieldsView) {
        CollectionSink sink = new CollectionSink(connection, databaseName, collectionName, insertionMode);
        if (maskedFieldsView != null && maskedFieldsView.getMaskedFieldCount() > 0 && JobSupport.isDataMaskingEnabled()) {
            return new ImportOperation(new JsonSource(source), new MaskingContext(sink, maskedFieldsView.getMaskedFields(), null));
        }
        return new ImportOperation(new JsonSource(source), sink);
    }

    /**
     * The documents of a JSON text, parsed when the source opens.
     */
    private static class JsonSource implements DocumentSource {

        private final DataLocation location;
        private List<DocumentRecord> documents;
        private int next;

        JsonSource(DataLocation location) {
            this.location = location;
        }

        @Override
        public String getDisplayString() {
            return String.valueOf(location);
        }

        @Override
        public void open() throws IOException, ParseException {
            if (!(location instanceof FileLocation)) {
                throw new IOException("Not a file: " + location);
            }
            String text = new String(Files.readAllBytes(((FileLocation) location).getPath()), StandardCharsets.UTF_8);
            documents = new ArrayList<>();
            DocumentParser parser = new DocumentParser();
            int position = 0;
            while (true) {
                while (position < text.length() && (Character.isWhitespace(text.charAt(position)) || "[],".indexOf(text.charAt(position)) >= 0)) {
                    position++;
                }
                if (position >= text.length()) {
                    return;
                }
                var parsed = parser.parseDocument(text, position, false);
                if (parsed.getSecond() == null) {
                    throw new ParseException("Expected a document", position);
                }
                documents.add((DocumentRecord) parsed.getSecond());
                position = parsed.getFirst();
            }
        }

        @Override
        public boolean hasNext() {
            return next < documents.size();
        }

        @Override
        public DocumentRecord next() {
            return documents.get(next++);
        }

        @Override
        public long count() {
            return documents.size();
        }
    }
}
