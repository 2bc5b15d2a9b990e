/*
 * Represents a variable declaration as a VarModifierContext followed by DeclaratorItemContext
 * children, and routes it to visitExprList for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * A variable declaration: var, let or const, then the declared items.
 */
public class ExprList extends ShellRuleContext {

    public VarModifierContext varModifier() {
        return getRuleContext(VarModifierContext.class, 0);
    }

    /**
     * Items in source order, so for var a, b the list holds a then b; an empty list if there are
     * none.
     */
    public List<DeclaratorItemContext> declaratorItems() {
        return getRuleContexts(DeclaratorItemContext.class);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitExprList(this) : super.visitIn(visitor);
    }
}
