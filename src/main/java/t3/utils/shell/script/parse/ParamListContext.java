/*
 * Node holding a function's parameters and any rest parameter; a ShellBaseVisitor goes to
 * visitParamList.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The parameters of a function.
 */
public class ParamListContext extends ShellRuleContext {

    /**
     * Lists ParamContext children in source order; the rest parameter is a RestContext, so it is
     * not in this list.
     */
    public List<ParamContext> params() {
        return getRuleContexts(ParamContext.class);
    }

    public RestContext rest() {
        return getRuleContext(RestContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitParamList(this) : super.visitIn(visitor);
    }
}
