/*
 * Exposes the break keyword, an optional identifier and the statement end, and dispatches to
 * visitBreakStatement for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.IdentifierContext;

/**
 * A break statement.
 */
public class BreakStatementContext extends ShellRuleContext {

    public TerminalNode Break() {
        return token("break", 0);
    }

    /**
     * Null when the statement has no direct IdentifierContext child, as in a bare break; otherwise
     * the first one.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBreakStatement(this) : super.visitIn(visitor);
    }
}
