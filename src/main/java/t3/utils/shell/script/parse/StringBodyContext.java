/*
 * A parse-tree node for a literal's token. It hands a ShellBaseVisitor to visitStringBody and
 * gives any other visitor the superclass's handling.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ShellLexer;

/**
 * The token of a literal.
 */
public class StringBodyContext extends ShellRuleContext {

    /**
     * The first StringLiteral token among this node's children.
     */
    public TerminalNode StringLiteral() {
        return getToken(ShellLexer.StringLiteral, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitStringBody(this) : super.visitIn(visitor);
    }
}
