package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The statements of a block or a case clause.
 */
public class BodyContext extends ShellRuleContext {

    /**
     * Blocks, case clauses and default clauses all hold a BodyContext, so visitBody serves all
     * three.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitBody(this) : super.visitIn(visitor);
    }
}
