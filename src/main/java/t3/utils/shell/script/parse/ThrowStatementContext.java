/*
 * A parse-tree node for a throw statement: the keyword, its arguments and the end of the
 * statement. A ShellBaseVisitor goes to visitThrowStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;

/**
 * A throw statement.
 */
public class ThrowStatementContext extends ShellRuleContext {

    /**
     * Finds the keyword by its text, "throw", through the inherited token helper.
     */
    public TerminalNode Throw() {
        return token("throw", 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    /**
     * The first EosContext child, which ends the statement.
     */
    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitThrowStatement(this) : super.visitIn(visitor);
    }
}
