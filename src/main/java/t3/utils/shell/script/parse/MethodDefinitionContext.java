/*
 * Class method node giving access to its * and # tokens, name, parameters, body and any getter or
 * setter prefix, each as the first child of its kind; a ShellBaseVisitor goes to
 * visitMethodDefinition.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * A method of a class.
 */
public class MethodDefinitionContext extends ShellRuleContext {

    public TerminalNode Multiply() {
        return token("*", 0);
    }

    public TerminalNode Hashtag() {
        return token("#", 0);
    }

    public PropertyNameContext propertyName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    public ParamListContext paramList() {
        return getRuleContext(ParamListContext.class, 0);
    }

    public FunctionBodyContext functionBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    /**
     * getter() and setter() return null for an ordinary method, so a non-null result tells which
     * kind of accessor the method is.
     */
    public GetterContext getter() {
        return getRuleContext(GetterContext.class, 0);
    }

    public SetterContext setter() {
        return getRuleContext(SetterContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitMethodDefinition(this) : super.visitIn(visitor);
    }
}
