package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * One declared name (or pattern) of a declaration, with its initial value if any.
 */
public class DeclaratorItemContext extends ShellRuleContext {

    /**
     * Typed as ParserRuleContext because the target may be a name or a pattern; first() returns
     * whichever child comes first.
     */
    public ParserRuleContext assignable() {
        return first();
    }

    /**
     * A null result passes the cast; a node of another type throws ClassCastException.
     */
    public ExpressionContext expression() {
        return (ExpressionContext) after("=");
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitDeclaratorItem(this) : super.visitIn(visitor);
    }
}
