/*
 * Exposes the parts of a for-of loop, including an optional await keyword, the left side as an
 * expression, an ExprList or an identifier, the ArgumentsContext and the body. The node routes
 * itself to visitForOfStatement for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.ChainContext;
import t3.utils.parse.IdentifierContext;

/**
 * A for-of loop.
 */
public class ForOfStatementContext extends ShellRuleContext {

    public TerminalNode For() {
        return token("for", 0);
    }

    /**
     * Whatever token reports for "await" at index 0, which lets a caller tell an awaiting loop
     * from a plain one.
     */
    public TerminalNode Await() {
        return token("await", 0);
    }

    /**
     * Each child accessor returns the first direct child of its type or null, so a caller checks
     * expression(), exprList() and identifier() to find the left side.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public ExprList exprList() {
        return getRuleContext(ExprList.class, 0);
    }

    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitForOfStatement(this) : super.visitIn(visitor);
    }
}
