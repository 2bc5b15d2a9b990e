/*
 * Expression node for an in test with no accessors of its own; visitIn routes a ShellBaseVisitor
 * to visitInExpression.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An in test.
 */
public class InExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitInExpression(this) : super.visitIn(visitor);
    }
}
