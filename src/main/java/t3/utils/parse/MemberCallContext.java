/*
 * Each accessor returns this node's first child of that type, or null when none exists.
 */
package t3.utils.parse;

/**
 * A member by name: expression.name.
 */
public class MemberCallContext extends ExpressionContext {

    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public NameRefContext nameRef() {
        return getRuleContext(NameRefContext.class, 0);
    }
}
