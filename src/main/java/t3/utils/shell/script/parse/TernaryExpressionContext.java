/*
 * A conditional expression node whose parts are all expression children. A ShellBaseVisitor is
 * dispatched to visitTernaryExpression.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A conditional expression.
 */
public class TernaryExpressionContext extends ExpressionContext {

    /**
     * Every ExpressionContext child, in source order, so callers pick the parts by position.
     */
    public List<ExpressionContext> expressions() {
        return getRuleContexts(ExpressionContext.class);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitTernaryExpression(this) : super.visitIn(visitor);
    }
}
