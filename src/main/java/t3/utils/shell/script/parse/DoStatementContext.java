/*
 * Exposes the parts of a do-while loop (its keywords, body, condition arguments and statement end)
 * and dispatches to visitDoStatement for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.ChainContext;

/**
 * A do-while statement.
 */
public class DoStatementContext extends ShellRuleContext {

    public TerminalNode Do() {
        return token("do", 0);
    }

    /**
     * The loop body is the first direct ChainContext child, or null if there is none.
     */
    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    public TerminalNode While() {
        return token("while", 0);
    }

    /**
     * The first direct ArgumentsContext child, read as the loop condition, or null if absent.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitDoStatement(this) : super.visitIn(visitor);
    }
}
