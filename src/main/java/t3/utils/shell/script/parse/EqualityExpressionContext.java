/*
 * Sends equality tests to visitEqualityExpression when the visitor is a ShellBaseVisitor, and to
 * the inherited ExpressionContext visit otherwise.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An equality test.
 */
public class EqualityExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitEqualityExpression(this) : super.visitIn(visitor);
    }
}
