/*
 * Named function node: it keeps the accessors of AnonymousFunctionContext, adds the head that
 * carries the name, and overrides visitIn so a ShellBaseVisitor reaches visitFunctionDecl instead.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A function expression with a name.
 */
public class FunctionDeclContext extends AnonymousFunctionContext {

    public FunctionHeadContext functionHead() {
        return getRuleContext(FunctionHeadContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitFunctionDecl(this) : super.visitIn(visitor);
    }
}
