/*
 * Wraps a braced statement list, giving access to its body and routing the node to visitBlock for
 * a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * Statements in braces.
 */
public class BlockContext extends ShellRuleContext {

    /**
     * The first direct BodyContext child, or null if there is none.
     */
    public BodyContext body() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBlock(this) : super.visitIn(visitor);
    }
}
