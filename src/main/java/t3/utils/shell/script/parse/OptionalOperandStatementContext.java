/*
 * Statement node for a keyword, an optional operand and an end of statement; a ShellBaseVisitor
 * goes to visitOptionalOperandStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * A keyword with an optional operand, as a statement: yield, or the shell's help.
 */
public class OptionalOperandStatementContext extends ShellRuleContext {

    public TerminalNode keyword() {
        return (TerminalNode) getChild(0);
    }

    /**
     * Null when the keyword stands alone, since the lookup then finds no OperandContext child.
     */
    public OperandContext operand() {
        return getRuleContext(OperandContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitOptionalOperandStatement(this) : super.visitIn(visitor);
    }
}
