/*
 * Exposes the default keyword and the statements of a switch default clause, and routes the node
 * to visitDefaultClause for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * The default clause of a switch statement.
 */
public class DefaultClauseContext extends ShellRuleContext {

    public TerminalNode Default() {
        return token("default", 0);
    }

    /**
     * The first direct BodyContext child, or null when the clause holds none.
     */
    public BodyContext body() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitDefaultClause(this) : super.visitIn(visitor);
    }
}
