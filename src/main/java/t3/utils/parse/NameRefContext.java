package t3.utils.parse;

/**
 * A member name: a name, or a keyword, which has no identifier.
 */
public class NameRefContext extends ShellRuleContext {

    /**
     * There is no identifier to return when the member name is a keyword, as in x.default.
     */
    public IdentifierContext identifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }
}
