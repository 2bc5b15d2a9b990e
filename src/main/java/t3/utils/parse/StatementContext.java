/*
 * A parse-tree node for one statement: it exposes the chain below it, and it dispatches to the
 * shell parser's own visitor and listener types, while any other visitor falls back to the default
 * handling.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A statement of a script or function body.
 */
public class StatementContext extends ShellRuleContext {

    /**
     * The first ChainContext child of this node, or null when there is none.
     */
    public ChainContext chain() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitStatement(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterStatement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitStatement(this);
        }
    }
}
