/*
 * Setter node in an object literal: a SetterContext, one parameter and a body; a ShellBaseVisitor
 * goes to visitPropertySetter.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * A setter in an object literal.
 */
public class PropertySetterContext extends ShellRuleContext {

    public SetterContext setter() {
        return getRuleContext(SetterContext.class, 0);
    }

    /**
     * Returns a single ParamContext, not a ParamListContext as FunctionHeadContext and
     * MethodDefinitionContext do.
     */
    public ParamContext param() {
        return getRuleContext(ParamContext.class, 0);
    }

    public FunctionBodyContext functionBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitPropertySetter(this) : super.visitIn(visitor);
    }
}
