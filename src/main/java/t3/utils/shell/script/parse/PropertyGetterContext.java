/*
 * Getter node in an object literal, pairing a GetterContext with its FunctionBodyContext; a
 * ShellBaseVisitor goes to visitPropertyGetter.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * A getter in an object literal.
 */
public class PropertyGetterContext extends ShellRuleContext {

    public GetterContext getter() {
        return getRuleContext(GetterContext.class, 0);
    }

    /**
     * No parameter list is read here, unlike PropertySetterContext, which also exposes a
     * ParamContext.
     */
    public FunctionBodyContext functionBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitPropertyGetter(this) : super.visitIn(visitor);
    }
}
