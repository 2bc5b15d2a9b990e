package t3.utils.parse;

/**
 * An expression; the subclasses are its kinds, and kinds without a class of their own are of this class.
 */
public class ExpressionContext extends ShellRuleContext {
}
