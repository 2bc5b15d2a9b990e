/*
 * Exposes the class keyword, the name identifier and the ClassTailContext of a class declaration,
 * and dispatches to visitClassDeclaration for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.IdentifierContext;

/**
 * A class declaration.
 */
public class ClassDeclarationContext extends ShellRuleContext {

    public TerminalNode Class() {
        return token("class", 0);
    }

    /**
     * Both return the first direct child of their type, or null if absent; identifiers nested
     * inside the tail are not matched.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public ClassTailContext classTail() {
        return getRuleContext(ClassTailContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitClassDeclaration(this) : super.visitIn(visitor);
    }
}
