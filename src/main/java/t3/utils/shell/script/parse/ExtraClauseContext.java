/*
 * Exposes a catch clause's keyword, its caught target and its block, and dispatches to
 * visitExtraClause for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * The catch clause of a try statement.
 */
public class ExtraClauseContext extends ShellRuleContext {

    public TerminalNode Catch() {
        return token("catch", 0);
    }

    /**
     * Whatever rule node after reports following '(', typed only as ParserRuleContext, so callers
     * must check its concrete type before casting.
     */
    public ParserRuleContext assignable() {
        return after("(");
    }

    public BlockContext block() {
        return getRuleContext(BlockContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitExtraClause(this) : super.visitIn(visitor);
    }
}
