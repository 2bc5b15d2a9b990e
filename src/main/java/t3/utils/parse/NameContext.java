package t3.utils.parse;

/**
 * A name used as an expression.
 */
public class NameContext extends ExpressionContext {

    /**
     * Index 0 counts only IdentifierContext children, so other children never shift it.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }
}
