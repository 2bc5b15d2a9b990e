/*
 * Node for a labelled statement, giving its label identifier and the labelled statement; a
 * ShellBaseVisitor goes to visitLabelledStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ChainContext;
import t3.utils.parse.IdentifierContext;

/**
 * A statement with a label.
 */
public class LabelledStatementContext extends ShellRuleContext {

    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    /**
     * The labelled statement is read as the first ChainContext child, or null when no such child
     * exists.
     */
    public ChainContext statement() {
        return getRuleContext(ChainContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitLabelledStatement(this) : super.visitIn(visitor);
    }
}
