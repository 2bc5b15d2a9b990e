/*
 * Parse-tree node for an expression statement, reached through ChainContext.callChain, holding its
 * comma-separated expressions as one ArgumentsContext. ParseVisitor and ParseListener get
 * visitCallChain, enterCallChain and exitCallChain; others fall back or hear nothing.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An expression statement: expressions separated by commas, then the statement end.
 */
public class CallChainContext extends ShellRuleContext {

    /**
     * Returns the first ArgumentsContext child, or null when the node has none.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitCallChain(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterCallChain(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitCallChain(this);
        }
    }
}
