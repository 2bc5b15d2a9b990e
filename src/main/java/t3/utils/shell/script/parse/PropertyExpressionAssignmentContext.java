/*
 * Object property node giving its name and value; a ShellBaseVisitor goes to
 * visitPropertyExpressionAssignment.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * An object property: name: value.
 */
public class PropertyExpressionAssignmentContext extends ShellRuleContext {

    public PropertyNameContext propertyName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    /**
     * Matches any ExpressionContext subclass, so a value such as a FunctionExpressionContext or
     * ObjectLiteralContext is returned as the first expression child.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitPropertyExpressionAssignment(this) : super.visitIn(visitor);
    }
}
