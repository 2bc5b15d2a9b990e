/*
 * A node for the var, let or const modifier that hands a ShellBaseVisitor to visitVarModifier and
 * any other visitor to the superclass.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * var, let or const.
 */
public class VarModifierContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitVarModifier(this) : super.visitIn(visitor);
    }
}
