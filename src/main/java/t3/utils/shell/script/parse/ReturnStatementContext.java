/*
 * Return statement node giving its return token, argument list and end of statement; a
 * ShellBaseVisitor goes to visitReturnStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;

/**
 * A return statement.
 */
public class ReturnStatementContext extends ShellRuleContext {

    public TerminalNode Return() {
        return token("return", 0);
    }

    /**
     * Returns the first ArgumentsContext child, or null when the node has none.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitReturnStatement(this) : super.visitIn(visitor);
    }
}
