/*
 * A typeof expression node that hands a ShellBaseVisitor to visitTypeofExpression and any other
 * visitor to the superclass's handling.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A typeof expression.
 */
public class TypeofExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitTypeofExpression(this) : super.visitIn(visitor);
    }
}
