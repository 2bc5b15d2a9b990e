/*
 * Lets a ShellBaseVisitor handle array literals in visitArrayLiteral, while other visitors fall
 * back to the visit inherited from ExpressionContext.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An array literal.
 */
public class ArrayLiteralContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitArrayLiteral(this) : super.visitIn(visitor);
    }
}
