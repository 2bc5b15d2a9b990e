/*
 * Gives call arguments their own node type so a ShellBaseVisitor handles them in
 * visitArgumentList, while any other visitor gets the behaviour inherited from ArgListContext.
 */
package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ArgListContext;

/**
 * The parenthesised arguments of a call.
 */
public class ArgumentListContext extends ArgListContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitArgumentList(this) : super.visitIn(visitor);
    }
}
