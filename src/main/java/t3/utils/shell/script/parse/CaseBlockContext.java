/*
 * Dispatches switch clause groups to visitCaseBlock for a ShellBaseVisitor; having no child
 * accessors, it leaves a visitor to read the clauses from the generic child list.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The braced clauses of a switch statement.
 */
public class CaseBlockContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitCaseBlock(this) : super.visitIn(visitor);
    }
}
