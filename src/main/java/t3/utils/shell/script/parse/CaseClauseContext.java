/*
 * Exposes a case clause's keyword, its ArgumentsContext and its BodyContext, and routes the node
 * to visitCaseClause for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;

/**
 * A case clause.
 */
public class CaseClauseContext extends ShellRuleContext {

    public TerminalNode Case() {
        return token("case", 0);
    }

    /**
     * Each accessor gives the first direct child of its type, or null when there is none.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public BodyContext body() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitCaseClause(this) : super.visitIn(visitor);
    }
}
