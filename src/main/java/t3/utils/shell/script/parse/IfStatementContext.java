/*
 * If statement node exposing its if and else tokens, its argument list and its statements; a
 * ShellBaseVisitor is sent to visitIfStatement.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.ChainContext;

/**
 * An if statement.
 */
public class IfStatementContext extends ShellRuleContext {

    public TerminalNode If() {
        return token("if", 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public List<ChainContext> statement() {
        return getRuleContexts(ChainContext.class);
    }

    /**
     * Indexes count ChainContext children in source order; an index past the last one returns null
     * rather than throwing, so statement(1) is null when only one statement child exists.
     */
    public ChainContext statement(int i) {
        return getRuleContext(ChainContext.class, i);
    }

    public TerminalNode Else() {
        return token("else", 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitIfStatement(this) : super.visitIn(visitor);
    }
}
