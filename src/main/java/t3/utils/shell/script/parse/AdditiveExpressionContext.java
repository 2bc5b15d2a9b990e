/*
 * Routes additive parse nodes to visitAdditiveExpression when the visitor is a ShellBaseVisitor,
 * and otherwise falls back to the visit inherited from AdditiveContext.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.AdditiveContext;

/**
 * An addition or subtraction.
 */
public class AdditiveExpressionContext extends AdditiveContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitAdditiveExpression(this) : super.visitIn(visitor);
    }
}
