package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.parse.ShellRuleContext;

/**
 * The subject of a shell helper: the rest of its line.
 */
public class SubjectContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        // Only a ShellBaseVisitor gets visitSubject; other visitors take the inherited path.
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitSubject(this) : super.visitIn(visitor);
    }
}
