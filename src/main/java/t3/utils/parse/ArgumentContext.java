package t3.utils.parse;

/**
 * One argument of a call, spread or not.
 */
public class ArgumentContext extends ShellRuleContext {

    public ExpressionContext expression() {
        // The first expression child, or null when there is none.
        return getRuleContext(ExpressionContext.class, 0);
    }
}
