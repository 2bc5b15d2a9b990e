/*
 * Node for a keyword's operand, shared by the optional-operand expression and statement nodes; a
 * ShellBaseVisitor goes to visitOperand.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The operand of a keyword.
 */
public class OperandContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitOperand(this) : super.visitIn(visitor);
    }
}
