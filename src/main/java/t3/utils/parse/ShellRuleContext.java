package t3.utils.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A node of the shell script tree that ShellParser builds. Subclasses name the rules and find their
 * parts among the children; a node of a rule without a class of its own is of this class.
 */
public class ShellRuleContext extends ParserRuleContext {

    /**
     * Subclasses change how a visitor treats them by overriding visitIn only; accept itself stays
     * the same for every node.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The cast is unchecked because visitIn returns Object; the visitor's own return type
        // makes it hold.
        return (T) visitIn(visitor);
    }

    /** This node's visit in the visitor; without one of its own, the children are visited. */
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor.visitChildren(this);
    }

    /** The i-th child token with the given spelling, as in token("if", 0). */
    protected TerminalNode token(String spelling, int i) {
        return getToken(ShellLexer.typeOf(spelling), i);
    }

    protected List<TerminalNode> tokens(String spelling) {
        return getTokens(ShellLexer.typeOf(spelling));
    }

    /** The node right after the first child token with the given spelling, if that is a rule. */
    protected ParserRuleContext after(String spelling) {
        TerminalNode token = token(spelling, 0);
        // With no children, or with no such token, the index is -1 and the result is null.
        int i = children == null ? -1 : children.indexOf(token);
        // Only the very next child counts: a token there, or the end of the list, gives null.
        ParseTree next = i >= 0 && i + 1 < children.size() ? children.get(i + 1) : null;
        return next instanceof ParserRuleContext ? (ParserRuleContext) next : null;
    }

    /** The first child, if that is a rule. */
    protected ParserRuleContext first() {
        // An empty node gives null.
        ParseTree child = getChildCount() > 0 ? getChild(0) : null;
        return child instanceof ParserRuleContext ? (ParserRuleContext) child : null;
    }
}
