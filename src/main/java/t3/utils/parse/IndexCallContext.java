/*
 * Each accessor returns this node's first child of the given rule type, or null when none exists.
 */
package t3.utils.parse;

/**
 * A member by index: expression[arguments].
 */
public class IndexCallContext extends ExpressionContext {

    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }
}
