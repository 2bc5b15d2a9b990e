/*
 * Root node of a parsed script. It sends visitors and listeners to the program callbacks of
 * ParseVisitor and ParseListener. Other visitors fall back to the ShellRuleContext default, and
 * listeners of other types get no callback.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A whole script: its statements, then EOF.
 */
public class ProgramContext extends ShellRuleContext {

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitProgram(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterProgram(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitProgram(this);
        }
    }
}
