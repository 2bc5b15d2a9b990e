/*
 * Statement node for a shell helper: a leading keyword token, a subject and an end of statement; a
 * ShellBaseVisitor goes to visitOperandStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * A shell helper with a subject, such as show dbs.
 */
public class OperandStatementContext extends ShellRuleContext {

    /**
     * Assumes the keyword is child 0; a rule node in that position would make the cast throw
     * ClassCastException.
     */
    public TerminalNode keyword() {
        return (TerminalNode) getChild(0);
    }

    public SubjectContext subject() {
        return getRuleContext(SubjectContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitOperandStatement(this) : super.visitIn(visitor);
    }
}
