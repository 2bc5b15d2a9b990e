/*
 * Parse-tree node for one statement; the accessor for the kind present returns its node, and the
 * other accessor returns null. ParseVisitor and ParseListener get visitChain, enterChain and
 * exitChain; other visitors fall back to the superclass, and other listeners hear nothing.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.script.parse.BlockContext;

/**
 * A statement of any kind: a block, a declaration, a control statement or an expression statement.
 */
public class ChainContext extends ShellRuleContext {

    /**
     * Returns null unless the statement is a block.
     */
    public BlockContext block() {
        return getRuleContext(BlockContext.class, 0);
    }

    /**
     * Returns null unless the statement is an expression statement; declarations and control
     * statements have no accessor here.
     */
    public CallChainContext callChain() {
        return getRuleContext(CallChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitChain(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterChain(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitChain(this);
        }
    }
}
