/*
 * Exposes the continue keyword, an optional identifier and the statement end, and dispatches to
 * visitContinueStatement for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.IdentifierContext;

/**
 * A continue statement.
 */
public class ContinueStatementContext extends ShellRuleContext {

    public TerminalNode Continue() {
        return token("continue", 0);
    }

    /**
     * Null when the statement has no direct IdentifierContext child, as in a bare continue;
     * otherwise the first one.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitContinueStatement(this) : super.visitIn(visitor);
    }
}
