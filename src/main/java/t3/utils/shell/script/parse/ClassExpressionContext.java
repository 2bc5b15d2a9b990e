/*
 * Exposes the parts of a class written as an expression and dispatches to visitClassExpression for
 * a ShellBaseVisitor, else to the inherited ExpressionContext visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ExpressionContext;
import t3.utils.parse.IdentifierContext;

/**
 * A class expression.
 */
public class ClassExpressionContext extends ExpressionContext {

    public TerminalNode Class() {
        return token("class", 0);
    }

    /**
     * Null when no direct IdentifierContext child exists, so callers must handle a class
     * expression without a name.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public ClassTailContext classTail() {
        return getRuleContext(ClassTailContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitClassExpression(this) : super.visitIn(visitor);
    }
}
