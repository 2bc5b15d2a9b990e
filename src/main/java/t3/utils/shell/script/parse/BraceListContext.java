/*
 * Holds the finally keyword and its block, and routes the node to visitBraceList for a
 * ShellBaseVisitor, else to the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * The finally clause of a try statement.
 */
public class BraceListContext extends ShellRuleContext {

    public TerminalNode Finally() {
        return token("finally", 0);
    }

    /**
     * The first direct BlockContext child, or null if the clause has no block.
     */
    public BlockContext block() {
        return getRuleContext(BlockContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBraceList(this) : super.visitIn(visitor);
    }
}
