package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * A property name: a name, keyword, string or number.
 */
public class PropertyNameContext extends ShellRuleContext {

    /**
     * Methods and object properties both hold this node, so they share visitPropertyName.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitPropertyName(this) : super.visitIn(visitor);
    }
}
