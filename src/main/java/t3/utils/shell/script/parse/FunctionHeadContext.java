/*
 * Head of a named function, giving access to its async and * tokens, its name, its parameter list
 * and its body, each as the first matching child; a ShellBaseVisitor is sent to visitFunctionHead.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.IdentifierContext;

/**
 * A named function.
 */
public class FunctionHeadContext extends ShellRuleContext {

    public TerminalNode Async() {
        return token("async", 0);
    }

    public TerminalNode Function() {
        return token("function", 0);
    }

    public TerminalNode Multiply() {
        return token("*", 0);
    }

    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    /**
     * ParamListContext gathers the params and any rest parameter, so callers reach individual
     * parameters through it.
     */
    public ParamListContext paramList() {
        return getRuleContext(ParamListContext.class, 0);
    }

    public FunctionBodyContext functionBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitFunctionHead(this) : super.visitIn(visitor);
    }
}
