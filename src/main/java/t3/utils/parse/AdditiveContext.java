/*
 * Parse-tree node for an addition or subtraction, whose operands are its ExpressionContext
 * children in source order. A ParseVisitor is sent to visitAdditive and a ParseListener to
 * enterAdditive and exitAdditive; other visitors fall back to the superclass's visitIn, and other
 * listeners hear nothing.
 */
package t3.utils.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An addition or subtraction.
 */
public class AdditiveContext extends ExpressionContext {

    public List<ExpressionContext> expressions() {
        return getRuleContexts(ExpressionContext.class);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor<?>) visitor).visitAdditive(this) : super.visitIn(visitor);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).enterAdditive(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener) listener).exitAdditive(this);
        }
    }
}
