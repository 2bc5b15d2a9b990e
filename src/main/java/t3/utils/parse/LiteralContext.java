package t3.utils.parse;

/**
 * A literal: string, number, template, regular expression, null, true or false.
 */
public class LiteralContext extends ExpressionContext {
}
