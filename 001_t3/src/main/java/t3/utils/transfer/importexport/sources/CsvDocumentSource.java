package t3.utils.transfer.importexport.sources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;

/**
 * The rows of a CSV file under a header row, as documents of string fields (empty fields left
 * out), at most limit rows (-1: all).
 */
public class CsvDocumentSource implements DocumentSource {

    private final DataLocation location;
    private final List<String> lines;
    private final int limit;
    private List<String> header;
    private int next = 1;

    public CsvDocumentSource(DataLocation location, Object csvOptions, int limit) throws IOException {
        if (!(location instanceof FileLocation)) {
            throw new IOException("Not a file: " + location);
        }
        this.location = location;
        this.lines = Files.readAllLines(((FileLocation) location).getPath(), StandardCharsets.UTF_8);
        this.limit = limit;
    }

    @Override
    public String getDisplayString() {
        return String.valueOf(location);
    }

    @Override
    public void open() {
        header = lines.isEmpty() ? List.of() : split(lines.get(0));
    }

    @Override
    public boolean hasNext() {
        return next < lines.size() && (limit < 0 || next <= limit);
    }

    @Override
    public DocumentRecord next() {
        List<String> values = split(lines.get(next++));
        DocumentRecord record = new DocumentRecord();
        for (int i = 0; i < Math.min(header.size(), values.size()); i++) {
            if (!values.get(i).isEmpty()) {
                record.addField(new DocumentElement(header.get(i), FieldType.STRING, values.get(i)));
            }
        }
        return record;
    }

    @Override
    public long count() {
        return limit < 0 ? lines.size() - 1 : Math.min(limit, lines.size() - 1);
    }

    private static List<String> split(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }
}
