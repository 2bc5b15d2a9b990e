/*
 * Exposes the debugger keyword and the statement end, and routes the node to
 * visitDebuggerStatement for a ShellBaseVisitor, else to the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * A debugger statement.
 */
public class DebuggerStatementContext extends ShellRuleContext {

    public TerminalNode Debugger() {
        return token("debugger", 0);
    }

    /**
     * The statement end, or null if no EosContext child is present.
     */
    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitDebuggerStatement(this) : super.visitIn(visitor);
    }
}
