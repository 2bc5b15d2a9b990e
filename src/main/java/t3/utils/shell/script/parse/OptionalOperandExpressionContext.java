/*
 * Expression node pairing a leading keyword token with its OperandContext; a ShellBaseVisitor goes
 * to visitOptionalOperandExpression.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ExpressionContext;

/**
 * A keyword with an operand, as an expression: new, await or yield.
 */
public class OptionalOperandExpressionContext extends ExpressionContext {

    /**
     * Reads child 0 by position and casts it, so it returns null only when the node has no
     * children at all.
     */
    public TerminalNode keyword() {
        return (TerminalNode) getChild(0);
    }

    public OperandContext operand() {
        return getRuleContext(OperandContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitOptionalOperandExpression(this) : super.visitIn(visitor);
    }
}
