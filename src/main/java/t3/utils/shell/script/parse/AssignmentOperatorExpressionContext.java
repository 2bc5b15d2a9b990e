/*
 * Keeps compound assignments such as '+=' apart from plain '=' ones, so a ShellBaseVisitor handles
 * them in visitAssignmentOperatorExpression; other visitors keep the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ExpressionContext;

/**
 * An assignment with an operator, such as '+='.
 */
public class AssignmentOperatorExpressionContext extends ExpressionContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitAssignmentOperatorExpression(this) : super.visitIn(visitor);
    }
}
