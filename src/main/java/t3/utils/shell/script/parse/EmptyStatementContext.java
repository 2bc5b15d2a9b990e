/*
 * Represents a statement made of a single ';' and routes it to visitEmptyStatement for a
 * ShellBaseVisitor, else to the inherited visit.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * An empty statement: a lone ';'.
 */
public class EmptyStatementContext extends ShellRuleContext {

    /**
     * The one ';' terminal of the statement, looked up with index 0.
     */
    public TerminalNode SemiColon() {
        return token(";", 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitEmptyStatement(this) : super.visitIn(visitor);
    }
}
