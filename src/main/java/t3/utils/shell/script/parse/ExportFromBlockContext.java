package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The exported names of an export, with their module if any.
 */
public class ExportFromBlockContext extends ShellRuleContext {

    /**
     * This dispatch is how a ShellBaseVisitor visits the name block of an
     * ExportDeclarationContext.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitExportFromBlock(this) : super.visitIn(visitor);
    }
}
