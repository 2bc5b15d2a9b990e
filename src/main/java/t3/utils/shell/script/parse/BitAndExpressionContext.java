/*
 * Sends bitwise-and expressions to visitBitAndExpression when the visitor is a ShellBaseVisitor,
 * and to the inherited ExpressionContext visit otherwise.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A bitwise and.
 */
public class BitAndExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBitAndExpression(this) : super.visitIn(visitor);
    }
}
