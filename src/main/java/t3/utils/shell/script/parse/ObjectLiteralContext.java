/*
 * Expression node for an object literal whose properties are reached as generic children; visitIn
 * sends a ShellBaseVisitor to visitObjectLiteral.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An object literal.
 */
public class ObjectLiteralContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitObjectLiteral(this) : super.visitIn(visitor);
    }
}
