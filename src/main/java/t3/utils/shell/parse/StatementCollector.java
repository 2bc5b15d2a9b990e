/*
 * Tree listener that appends a Statement for each outermost statement context to a list shared
 * with the caller.
 */
package t3.utils.shell.parse;

import java.util.List;

import t3.utils.parse.EmptyParseListener;
import t3.utils.parse.StatementContext;

// collects only top-level statements, skipping nested ones
class StatementCollector extends EmptyParseListener {
    private int depth = 0;
    final List /*<Statement>*/ statements;

    StatementCollector(List /*<Statement>*/ statements) {
        this.statements = statements;
    }

    @Override
    public void enterStatement(StatementContext ctx) {
        // Depth rises on entry and falls on exit, so sibling statements after a nested one come
        // back to depth one.
        depth++;
        if (depth == 1) {
            statements.add(new Statement(ctx));
        }
    }

    @Override
    public void exitStatement(StatementContext ctx) {
        depth--;
    }
}
