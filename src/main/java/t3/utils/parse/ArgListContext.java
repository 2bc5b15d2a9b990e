/*
 * Parse-tree node for a call's parenthesised arguments, which it lists as its ArgumentContext
 * children. ParseVisitor and ParseListener get visitArgList, enterArgList and exitArgList; other
 * visitors fall back to the superclass, and other listeners hear nothing.
 */
package t3.utils.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The parenthesised arguments of a call.
 */
public class ArgListContext extends ShellRuleContext {

    public List<ArgumentContext> arguments() {
        return getRuleContexts(ArgumentContext.class);
    }

    /**
     * Returns the same list as arguments(), under the singular name.
     */
    public List<ArgumentContext> argument() {
        return arguments();
    }

    /**
     * Returns the i-th ArgumentContext child counting from 0, or null when there are fewer than
     * i+1.
     */
    public ArgumentContext argument(int i) {
        return getRuleContext(ArgumentContext.class, i);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitArgList(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterArgList(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitArgList(this);
        }
    }
}
