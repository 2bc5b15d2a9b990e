/*
 * A parse-tree node for a with statement: the keyword, the arguments and the body. A
 * ShellBaseVisitor is dispatched to visitWithStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;
import t3.utils.parse.ChainContext;

/**
 * A with statement.
 */
public class WithStatementContext extends ShellRuleContext {

    /**
     * Finds the keyword by its text, "with", through the inherited token helper.
     */
    public TerminalNode With() {
        return token("with", 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    /**
     * The body is read as the first ChainContext child.
     */
    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitWithStatement(this) : super.visitIn(visitor);
    }
}
