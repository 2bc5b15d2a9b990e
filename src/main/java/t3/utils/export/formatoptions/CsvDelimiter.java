/*
 * Pairs each offered delimiter character with the label shown for it; getDelimiter gives the
 * character and getDescription the label.
 */
package t3.utils.export.formatoptions;

/**
 * The delimiters the CSV import offers by name.
 */
public enum CsvDelimiter {

    COMMA(',', "Comma (,)"),

    SEMICOLON(';', "Semicolon (;)"),

    TAB('\t', "Tab"),

    SPACE(' ', "Space"),

    DOT('.', "Dot (.)"),

    AMPERSAND('&', "Ampersand (&)");

    private final char delimiter;

    private final String description;

    CsvDelimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
