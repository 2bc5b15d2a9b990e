/*
 * Node for from followed by a module name, giving its from token and string literal; a
 * ShellBaseVisitor goes to visitImportFrom.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ShellLexer;

/**
 * from and a module name.
 */
public class ImportFromContext extends ShellRuleContext {

    public TerminalNode From() {
        return token("from", 0);
    }

    /**
     * Returns the first StringLiteral token child, or null when the node has none.
     */
    public TerminalNode StringLiteral() {
        return getToken(ShellLexer.StringLiteral, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitImportFrom(this) : super.visitIn(visitor);
    }
}
