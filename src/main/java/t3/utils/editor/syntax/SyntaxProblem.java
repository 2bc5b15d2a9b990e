package t3.utils.editor.syntax;

/**
 * A syntax problem in an editor's text: zero-based line and column, the length of the marked text
 * and the message.
 */
public class SyntaxProblem {

    private final int line;
    private final int column;
    private final int length;
    private final String message;

    /**
     * There are no checks: negative or out-of-range positions are stored as given, and line and
     * column count from zero.
     */
    public SyntaxProblem(int line, int column, int length, String message) {
        this.line = line;
        this.column = column;
        this.length = length;
        this.message = message;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }
}
