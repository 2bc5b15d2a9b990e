package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.export.ColumnType;

/**
 * How a CSV text is read and turned into documents: the CSV import tab edits these fields, the
 * reader follows them.
 */
public class CsvOptions {

    /**
     * What an empty field becomes.
     */
    public enum EmptyFields {
        MAKE_NULL, MAKE_EMPTY_STRING, EXCLUDE
    }

    public char delimiter = ',';

    /**
     * Null means no qualifier. toMap and fromMap keep the null.
     */
    public Character textQualifier = '"';

    public int skipLines;

    public boolean noHeader;

    /**
     * The header row as read (or Field_0, Field_1... without one).
     */
    public List<String> headerColumns;

    /**
     * The field name of each column; the user may rename them.
     */
    public List fieldNames;

    public ColumnType[] columnTypes;

    public Boolean[] columnFlags;

    /**
     * Columns without a header name: they are not imported.
     */
    public Boolean[] emptyColumns;

    public EmptyFields emptyFields = EmptyFields.MAKE_NULL;

    public boolean trimLeading;

    public boolean trimTrailing;

    public boolean unescapeControlChars;

    /**
     * Dots in field names are kept flat (as underscores) instead of making embedded documents.
     */
    public boolean doNotInferStructure;

    public boolean doNotDetectArrays;

    /**
     * Chars are stored as one-character strings and enums by name. The lists are copied, but the
     * two Boolean arrays go in as they are, so they stay shared with these options.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("delimiter", String.valueOf(delimiter));
        map.put("textQualifier", textQualifier == null ? null : String.valueOf(textQualifier));
        map.put("skipLines", skipLines);
        map.put("noHeader", noHeader);
        map.put("headerColumns", headerColumns == null ? null : new ArrayList<>(headerColumns));
        map.put("fieldNames", fieldNames == null ? null : new ArrayList<>(fieldNames));
        // Stored by name and read back with valueOf, so renaming a ColumnType constant makes saved
        // maps fail with IllegalArgumentException.
        map.put("columnTypes", columnTypes == null ? null : Arrays.stream(columnTypes).map(Enum::name).toArray(String[]::new));
        map.put("columnFlags", columnFlags);
        map.put("emptyColumns", emptyColumns);
        map.put("emptyFields", emptyFields.name());
        map.put("trimLeading", trimLeading);
        map.put("trimTrailing", trimTrailing);
        map.put("unescapeControlChars", unescapeControlChars);
        map.put("doNotInferStructure", doNotInferStructure);
        map.put("doNotDetectArrays", doNotDetectArrays);
        return map;
    }

    /**
     * Expects every key toMap writes. A missing delimiter, number or flag throws
     * NullPointerException on charAt or unboxing. Only the qualifier, the lists and the arrays may
     * be null.
     */
    public static CsvOptions fromMap(Map map) {
        CsvOptions options = new CsvOptions();
        // An empty delimiter string throws StringIndexOutOfBoundsException.
        options.delimiter = ((String) map.get("delimiter")).charAt(0);
        String qualifier = (String) map.get("textQualifier");
        options.textQualifier = qualifier == null ? null : qualifier.charAt(0);
        options.skipLines = (Integer) map.get("skipLines");
        options.noHeader = (Boolean) map.get("noHeader");
        // The lists and arrays are taken from the map without copying, so they are shared with it.
        options.headerColumns = (List<String>) map.get("headerColumns");
        options.fieldNames = (List) map.get("fieldNames");
        // Column types must be a String[], as toMap writes them; a List here throws
        // ClassCastException.
        String[] types = (String[]) map.get("columnTypes");
        options.columnTypes = types == null ? null : Arrays.stream(types).map(ColumnType::valueOf).toArray(ColumnType[]::new);
        options.columnFlags = (Boolean[]) map.get("columnFlags");
        options.emptyColumns = (Boolean[]) map.get("emptyColumns");
        options.emptyFields = EmptyFields.valueOf((String) map.get("emptyFields"));
        options.trimLeading = (Boolean) map.get("trimLeading");
        options.trimTrailing = (Boolean) map.get("trimTrailing");
        options.unescapeControlChars = (Boolean) map.get("unescapeControlChars");
        options.doNotInferStructure = (Boolean) map.get("doNotInferStructure");
        options.doNotDetectArrays = (Boolean) map.get("doNotDetectArrays");
        return options;
    }
}
