/*
 * Exposes the parts of an unnamed function expression (its keywords, the '*' token, the parameters
 * and the body) and routes the node to visitAnonymousFunctionDecl for a ShellBaseVisitor, else to
 * the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A function expression without a name.
 */
public class AnonymousFunctionDeclContext extends AnonymousFunctionContext {

    public TerminalNode Async() {
        return token("async", 0);
    }

    public TerminalNode Function() {
        return token("function", 0);
    }

    public TerminalNode Multiply() {
        return token("*", 0);
    }

    /**
     * Both child accessors return the first direct child of their type, or null when the function
     * has none.
     */
    public ParamListContext paramList() {
        return getRuleContext(ParamListContext.class, 0);
    }

    public FunctionBodyContext functionBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitAnonymousFunctionDecl(this) : super.visitIn(visitor);
    }
}
