/*
 * Holds the optional superclass expression and the members of a class, and routes the node to
 * visitClassTail for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * The superclass and body of a class.
 */
public class ClassTailContext extends ShellRuleContext {

    public TerminalNode Extends() {
        return token("extends", 0);
    }

    /**
     * getRuleContext matches subclasses, so a child of any ExpressionContext subtype, such as
     * ClassExpressionContext, is returned; null when none exists.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    /**
     * Members in source order; a class with no members gives an empty list.
     */
    public List<ClassElementContext> classElement() {
        return getRuleContexts(ClassElementContext.class);
    }

    public ClassElementContext classElement(int i) {
        return getRuleContext(ClassElementContext.class, i);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitClassTail(this) : super.visitIn(visitor);
    }
}
