/*
 * Node exposing the * token, the as token and the NameRefContext names of an import namespace; a
 * ShellBaseVisitor goes to visitImportNamespace.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.NameRefContext;

/**
 * * or a name, optionally renamed with as.
 */
public class ImportNamespaceContext extends ShellRuleContext {

    public TerminalNode Multiply() {
        return token("*", 0);
    }

    public TerminalNode As() {
        return token("as", 0);
    }

    public List<NameRefContext> identifierName() {
        return getRuleContexts(NameRefContext.class);
    }

    /**
     * Names are counted in source order; index 1 exists only when two names are present, as with a
     * rename, and otherwise returns null.
     */
    public NameRefContext identifierName(int i) {
        return getRuleContext(NameRefContext.class, i);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitImportNamespace(this) : super.visitIn(visitor);
    }
}
