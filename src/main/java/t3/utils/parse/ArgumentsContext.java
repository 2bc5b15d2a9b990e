/*
 * Parse-tree node for comma-separated expressions, which are its ExpressionContext children in
 * source order. ParseVisitor and ParseListener get visitArguments, enterArguments and
 * exitArguments; other visitors fall back to the superclass, and other listeners hear nothing.
 */
package t3.utils.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Expressions separated by commas.
 */
public class ArgumentsContext extends ShellRuleContext {

    public List<ExpressionContext> expressions() {
        return getRuleContexts(ExpressionContext.class);
    }

    /**
     * Index 0 is the first expression; past the last one it returns null.
     */
    public ExpressionContext expression(int i) {
        return getRuleContext(ExpressionContext.class, i);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitArguments(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterArguments(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitArguments(this);
        }
    }
}
