package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The end of a statement: ';', a line break, a closing brace or EOF.
 */
public class EosContext extends ShellRuleContext {

    /**
     * Only a ShellBaseVisitor reaches visitEos; any other visitor falls back to ShellRuleContext's
     * visitIn.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitEos(this) : super.visitIn(visitor);
    }
}
