/*
 * Node for set and a property name with no accessors of its own; visitIn sends a ShellBaseVisitor
 * to visitSetter.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * set and a property name.
 */
public class SetterContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitSetter(this) : super.visitIn(visitor);
    }
}
