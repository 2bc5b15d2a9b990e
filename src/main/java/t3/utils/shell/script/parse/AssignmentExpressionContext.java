/*
 * Tags plain '=' assignments as their own ExpressionContext subtype, so a ShellBaseVisitor can
 * treat them in visitAssignmentExpression and other visitors use the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An assignment with '='.
 */
public class AssignmentExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitAssignmentExpression(this) : super.visitIn(visitor);
    }
}
