/*
 * Literal node that extends LiteralContext rather than ExpressionContext, adding access to a
 * StringBodyContext child; a ShellBaseVisitor goes to visitLiteralExpression.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.LiteralContext;

/**
 * A literal.
 */
public class LiteralExpressionContext extends LiteralContext {

    public StringBodyContext stringBody() {
        return getRuleContext(StringBodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitLiteralExpression(this) : super.visitIn(visitor);
    }
}
