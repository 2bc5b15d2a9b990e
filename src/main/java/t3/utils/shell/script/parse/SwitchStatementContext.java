/*
 * A parse-tree node for a switch statement, with its keyword, its arguments and its case block as
 * children. A ShellBaseVisitor goes to visitSwitchStatement and any other visitor to the
 * superclass.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ArgumentsContext;

/**
 * A switch statement.
 */
public class SwitchStatementContext extends ShellRuleContext {

    /**
     * Finds the keyword through the inherited token helper by its text, "switch", not by a lexer
     * constant as StringLiteral() does.
     */
    public TerminalNode Switch() {
        return token("switch", 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    /**
     * The first CaseBlockContext child, which holds the cases.
     */
    public CaseBlockContext caseBlock() {
        return getRuleContext(CaseBlockContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitSwitchStatement(this) : super.visitIn(visitor);
    }
}
