/*
 * Wraps one parsed statement with its character range and a mutable line number taken from the
 * statement's first token.
 */
package t3.utils.shell.parse;

import org.pmw.tinylog.Logger;

import t3.utils.parse.StatementContext;


public class Statement {

    private int line;
    private final StatementContext statement;

    public Statement(StatementContext statement) {
        this.statement = statement;
        line = statement.getStart().getLine();
    }

    public StatementContext getStatement() {
        return statement;
    }

    public int getStartOffset() {
        return statement.chain().getStart().getStartIndex();
    }

    public int getEndOffset() {
        // The end is exclusive, so a chain covering characters 5..12 gives 5 and 13; with no stop
        // token the range is empty at the start.
        if (statement.chain().getStop() == null) {
            return getStartOffset();
        }
        int start = getStartOffset();
        int end = statement.chain().getStop().getStopIndex() + 1;
        if (end < start) {
            Logger.error(String.format("The end offset (%d) of the statement (%s) is smaller than the start offset (%d).", end, statement.getText(), start));
        }
        // An inverted range is logged and clamped to empty.
        return Math.max(start, end);
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

}
