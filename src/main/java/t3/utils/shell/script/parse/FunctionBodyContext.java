package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The statements of a function body, without its braces.
 */
public class FunctionBodyContext extends ShellRuleContext {

    /**
     * Functions, methods, getters and setters all hold this node, so they share this one visit
     * method.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitFunctionBody(this) : super.visitIn(visitor);
    }
}
