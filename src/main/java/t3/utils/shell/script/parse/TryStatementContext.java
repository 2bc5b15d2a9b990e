/*
 * A parse-tree node for a try statement: the keyword, the guarded block, and a catch and a finally
 * clause. A ShellBaseVisitor is dispatched to visitTryStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * A try statement.
 */
public class TryStatementContext extends ShellRuleContext {

    public TerminalNode Try() {
        return token("try", 0);
    }

    public BlockContext block() {
        return getRuleContext(BlockContext.class, 0);
    }

    /**
     * The catch clause is read as the first ExtraClauseContext child.
     */
    public ExtraClauseContext catchClause() {
        return getRuleContext(ExtraClauseContext.class, 0);
    }

    /**
     * The finally clause is read as the first BraceListContext child.
     */
    public BraceListContext finallyClause() {
        return getRuleContext(BraceListContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitTryStatement(this) : super.visitIn(visitor);
    }
}
