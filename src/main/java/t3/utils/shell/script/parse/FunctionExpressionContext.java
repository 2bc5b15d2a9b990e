/*
 * Expression node that wraps a function so it can stand where an ExpressionContext is expected.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * A function or arrow function used as an expression.
 */
public class FunctionExpressionContext extends ExpressionContext {

    /**
     * The lookup matches by instance, so a FunctionDeclContext child, being an
     * AnonymousFunctionContext subclass, is returned here too.
     */
    public AnonymousFunctionContext anonymousFunction() {
        return getRuleContext(AnonymousFunctionContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitFunctionExpression(this) : super.visitIn(visitor);
    }
}
