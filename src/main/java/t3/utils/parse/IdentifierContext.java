package t3.utils.parse;

/**
 * A name.
 */
public class IdentifierContext extends ShellRuleContext {
}
