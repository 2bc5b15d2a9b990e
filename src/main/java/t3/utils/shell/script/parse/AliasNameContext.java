/*
 * Models a name that may be renamed, through its NameRefContext children and its "as" token, and
 * routes itself to visitAliasName for a ShellBaseVisitor.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.NameRefContext;

/**
 * A name, optionally renamed with as.
 */
public class AliasNameContext extends ShellRuleContext {

    public List<NameRefContext> identifierName() {
        return getRuleContexts(NameRefContext.class);
    }

    /**
     * Counts NameRefContext children in source order, so in a rename index 0 is the old name and 1
     * the new one; an index past the end gives null.
     */
    public NameRefContext identifierName(int i) {
        return getRuleContext(NameRefContext.class, i);
    }

    public TerminalNode As() {
        return token("as", 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitAliasName(this) : super.visitIn(visitor);
    }
}
