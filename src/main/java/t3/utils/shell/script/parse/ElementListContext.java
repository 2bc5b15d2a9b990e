package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The elements of an array literal, with their commas.
 */
public class ElementListContext extends ShellRuleContext {

    /**
     * Per the class comment the commas stay as children, so the child count is not the element
     * count.
     */
    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitElementList(this) : super.visitIn(visitor);
    }
}
