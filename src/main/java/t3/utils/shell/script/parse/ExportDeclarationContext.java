/*
 * Exposes an export, which carries either an ExportFromBlockContext of names or a declaration,
 * plus the statement end. declaration() finds the declared node by exclusion, and the node routes
 * itself to visitExportDeclaration for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;

/**
 * An export of names or of a declaration.
 */
public class ExportDeclarationContext extends ShellRuleContext {

    public TerminalNode Export() {
        return token("export", 0);
    }

    public ExportFromBlockContext exportFromBlock() {
        return getRuleContext(ExportFromBlockContext.class, 0);
    }

    /** The exported declaration: a variable statement, a class or a function. */
    public ParserRuleContext declaration() {
        // Walks every rule child in source order, since the declaration can be of several
        // unrelated node types.
        for (ParserRuleContext child : getRuleContexts(ParserRuleContext.class)) {
            // Anything that is neither the name block nor the statement end counts as the
            // declaration, so the first such child wins.
            if (!(child instanceof ExportFromBlockContext) && !(child instanceof EosContext)) {
                return child;
            }
        }
        // Reached for a name-only export such as export { a };, whose only rule children are the
        // block and the end.
        return null;
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitExportDeclaration(this) : super.visitIn(visitor);
    }
}
