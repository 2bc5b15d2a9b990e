/*
 * Exposes the two expressions of a computed-name property and dispatches to
 * visitComputedPropertyExpressionAssignment for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * An object property with a computed name: [name]: value.
 */
public class ComputedPropertyExpressionAssignmentContext extends ShellRuleContext {

    public List<ExpressionContext> expression() {
        return getRuleContexts(ExpressionContext.class);
    }

    /**
     * Counts ExpressionContext children in source order, so for [k]: v index 0 is k and index 1 is
     * v; any other index gives null.
     */
    public ExpressionContext expression(int i) {
        return getRuleContext(ExpressionContext.class, i);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitComputedPropertyExpressionAssignment(this) : super.visitIn(visitor);
    }
}
