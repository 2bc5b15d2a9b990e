/*
 * Exposes the export and default keywords, the exported expression and the statement end, and
 * dispatches to visitExportDefaultDeclaration for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;

/**
 * An export default.
 */
public class ExportDefaultDeclarationContext extends ShellRuleContext {

    public TerminalNode Export() {
        return token("export", 0);
    }

    public TerminalNode Default() {
        return token("default", 0);
    }

    /**
     * Matches any ExpressionContext subtype among direct children, such as ClassExpressionContext,
     * and returns the first, or null when none exists.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitExportDefaultDeclaration(this) : super.visitIn(visitor);
    }
}
