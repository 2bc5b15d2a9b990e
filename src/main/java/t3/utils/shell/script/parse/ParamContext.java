/*
 * Parameter node giving the assignable target and the default value; a ShellBaseVisitor goes to
 * visitParam.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * A parameter, with its default value if any.
 */
public class ParamContext extends ShellRuleContext {

    public ParserRuleContext assignable() {
        return first();
    }

    /**
     * Casts whatever after("=") yields to ExpressionContext; a null result passes through the cast
     * as null.
     */
    public ExpressionContext expression() {
        return (ExpressionContext) after("=");
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitParam(this) : super.visitIn(visitor);
    }
}
