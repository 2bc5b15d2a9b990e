/*
 * Sends exclusive-or expressions to visitBitXOrExpression when the visitor is a ShellBaseVisitor,
 * and to the inherited ExpressionContext visit otherwise.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A bitwise exclusive or.
 */
public class BitXOrExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBitXOrExpression(this) : super.visitIn(visitor);
    }
}
