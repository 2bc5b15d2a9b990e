/*
 * Marks the arrow form of an anonymous function and sends it to visitArrowFunction for a
 * ShellBaseVisitor, otherwise to the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An arrow function.
 */
public class ArrowFunctionContext extends AnonymousFunctionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitArrowFunction(this) : super.visitIn(visitor);
    }
}
