/*
 * Top node of an import, holding the import token and an ImportFromBlockContext that carries the
 * rest; a ShellBaseVisitor goes to visitImportStatement.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * An import statement.
 */
public class ImportStatementContext extends ShellRuleContext {

    public TerminalNode Import() {
        return token("import", 0);
    }

    /**
     * Returns null when the node has no ImportFromBlockContext child, so callers check before
     * descending.
     */
    public ImportFromBlockContext importFromBlock() {
        return getRuleContext(ImportFromBlockContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitImportStatement(this) : super.visitIn(visitor);
    }
}
