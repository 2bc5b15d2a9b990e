/*
 * Parse-tree node for a three-clause for loop that exposes its for token and its loop body, and
 * sends a ShellBaseVisitor to visitForStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ChainContext;

/**
 * A for loop with three clauses.
 */
public class ForStatementContext extends ShellRuleContext {

    public TerminalNode For() {
        return token("for", 0);
    }

    /**
     * Returns the first ChainContext child, or null from ANTLR when there is none.
     */
    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitForStatement(this) : super.visitIn(visitor);
    }
}
