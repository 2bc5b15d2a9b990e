/*
 * Groups the parts an import takes: default binding, namespace, braced items, from clause, a
 * string literal and end of statement, each looked up as the first child of its type; a
 * ShellBaseVisitor goes to visitImportFromBlock.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ShellLexer;

/**
 * What an import takes and from where.
 */
public class ImportFromBlockContext extends ShellRuleContext {

    /**
     * getToken only checks direct children, so a module name nested inside the ImportFromContext
     * is not returned here but by importFrom().StringLiteral().
     */
    public TerminalNode StringLiteral() {
        return getToken(ShellLexer.StringLiteral, 0);
    }

    public ImportDefaultContext importDefault() {
        return getRuleContext(ImportDefaultContext.class, 0);
    }

    public ImportNamespaceContext importNamespace() {
        return getRuleContext(ImportNamespaceContext.class, 0);
    }

    public ImportModuleItemsContext importModuleItems() {
        return getRuleContext(ImportModuleItemsContext.class, 0);
    }

    public ImportFromContext importFrom() {
        return getRuleContext(ImportFromContext.class, 0);
    }

    public EosContext eos() {
        return getRuleContext(EosContext.class, 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitImportFromBlock(this) : super.visitIn(visitor);
    }
}
