package t3.utils.parse;

/**
 * A call: the called expression and its arguments.
 */
public class ChainedCallContext extends ExpressionContext {

    public ExpressionContext expression() {
        // The called expression, the first expression child, before the arguments.
        return getRuleContext(ExpressionContext.class, 0);
    }

    public ArgListContext argList() {
        return getRuleContext(ArgListContext.class, 0);
    }
}
