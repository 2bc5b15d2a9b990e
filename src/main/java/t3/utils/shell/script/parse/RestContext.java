/*
 * Rest parameter node giving its ... token and its expression; a ShellBaseVisitor goes to
 * visitRest.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * The rest parameter of a function.
 */
public class RestContext extends ShellRuleContext {

    public TerminalNode Ellipsis() {
        return token("...", 0);
    }

    /**
     * Returns the first ExpressionContext child, the expression beside the ... token, or null if
     * there is none.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitRest(this) : super.visitIn(visitor);
    }
}
