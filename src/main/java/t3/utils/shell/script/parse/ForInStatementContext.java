/*
 * Exposes the parts of a for-in loop: the keywords, a left side given either as an expression or
 * as an ExprList declaration, the ArgumentsContext and the body. The node routes itself to
 * visitForInStatement for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.ChainContext;

/**
 * A for-in loop.
 */
public class ForInStatementContext extends ShellRuleContext {

    public TerminalNode For() {
        return token("for", 0);
    }

    /**
     * First direct ExpressionContext child of any subtype, or null; check exprList() too, as
     * either may hold the left side.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public ExprList exprList() {
        return getRuleContext(ExprList.class, 0);
    }

    public TerminalNode In() {
        return token("in", 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    /**
     * The loop body is the first direct ChainContext child, or null if absent.
     */
    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitForInStatement(this) : super.visitIn(visitor);
    }
}
