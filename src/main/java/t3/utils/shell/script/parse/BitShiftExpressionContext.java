/*
 * Sends shift expressions to visitBitShiftExpression when the visitor is a ShellBaseVisitor, and
 * to the inherited ExpressionContext visit otherwise.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A bit shift.
 */
public class BitShiftExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBitShiftExpression(this) : super.visitIn(visitor);
    }
}
