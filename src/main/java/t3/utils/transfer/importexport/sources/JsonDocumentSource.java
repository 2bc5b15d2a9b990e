/*
 * Reads a whole JSON text, either clipboard text or a UTF-8 file, into memory when the source
 * opens, then parses documents out of it one at a time from a moving position. hasNext parses
 * ahead and keeps the result in next, and next hands that result out and clears it; next calls
 * hasNext itself, so callers need not call both. open must come before either, because both work
 * on the loaded text.
 */
package t3.utils.transfer.importexport.sources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.DocumentRecord;
import t3.utils.exceptions.ParseException;
import t3.utils.export.ClipboardSource;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
import t3.utils.shell.parse.document.DocumentParser;

/**
 * The documents of a JSON file or clipboard text, one after another as the shell writes them, or in
 * one array.
 */
public class JsonDocumentSource implements DocumentSource {

    private final DataLocation location;
    private final DocumentParser parser = new DocumentParser();
    private String text;
    private int position;
    private DocumentRecord next;

    public JsonDocumentSource(DataLocation location) {
        this.location = location;
    }

    @Override
    public String getDisplayString() {
        return location.toString();
    }

    @Override
    public void open() throws Exception {
        // Any location that is not clipboard text is cast to a file location.
        text = location instanceof ClipboardSource ? ((ClipboardSource) location).getText()
            : Files.readString(((FileLocation) location).getPath(), StandardCharsets.UTF_8);
        position = 0;
    }

    @Override
    public boolean hasNext() throws ParseException {
        if (next == null) {
            // the export writes "as an array" too: the documents between '[' and ']', separated by commas
            while (position < text.length() && (Character.isWhitespace(text.charAt(position)) || "[,]".indexOf(text.charAt(position)) >= 0)) {
                position++;
            }
            // The loop above skips whitespace, '[', ',' and ']' in any order, so for
            // "[{a:1},{b:2}]" the parser starts at the '{' of each document in turn.
            Pair<Integer, Object> parsed = parser.parseDocument(text, position, false);
            // When no document comes back but non-blank text remains, the rest is not a document
            // and the read fails at that position; when only blank text is left, next stays null
            // and the stream ends.
            if (parsed.getSecond() == null && !text.substring(position).isBlank()) {
                throw new ParseException("Expected a document", position);
            }
            position = parsed.getFirst();
            next = (DocumentRecord) parsed.getSecond();
        }
        return next != null;
    }

    @Override
    public DocumentRecord next() throws ParseException {
        hasNext();
        DocumentRecord record = next;
        // Clearing next makes the following hasNext parse the next document instead of giving this
        // one again.
        next = null;
        return record;
    }
}
