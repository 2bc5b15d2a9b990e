/*
 * Represents one member of a class body, which may be a method, a field with an optional
 * initializer or a lone ';', and offers an accessor for each possible part. A caller can tell the
 * forms apart by which accessors return non-null. The node routes itself to visitClassElement for
 * a ShellBaseVisitor and to the inherited visit otherwise.
 */
package t3.utils.shell.script.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.parse.ShellRuleContext;
import t3.utils.parse.ExpressionContext;
import t3.utils.parse.IdentifierContext;

/**
 * A member of a class body: a method, a field or an empty statement.
 */
public class ClassElementContext extends ShellRuleContext {

    public EmptyStatementContext emptyStatement() {
        return getRuleContext(EmptyStatementContext.class, 0);
    }

    public PropertyNameContext propertyName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    public TerminalNode Hashtag() {
        return token("#", 0);
    }

    /**
     * Takes the node that after reports for '='; initializer() makes the same call, so both give
     * the same child.
     */
    public ExpressionContext expression() {
        return (ExpressionContext) after("=");
    }

    /**
     * Returns every 'static' terminal of the member; Static(i) picks one of them by index.
     */
    public List<TerminalNode> Static() {
        return tokens("static");
    }

    public TerminalNode Static(int i) {
        return token("static", i);
    }

    public List<IdentifierContext> identifier() {
        return getRuleContexts(IdentifierContext.class);
    }

    public IdentifierContext identifier(int i) {
        return getRuleContext(IdentifierContext.class, i);
    }

    public List<TerminalNode> Async() {
        return tokens("async");
    }

    public TerminalNode Async(int i) {
        return token("async", i);
    }

    public MethodDefinitionContext methodDefinition() {
        return getRuleContext(MethodDefinitionContext.class, 0);
    }

    /**
     * Same call as identifier(0): the first direct IdentifierContext child, or null when the
     * member has none.
     */
    public IdentifierContext assignable() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    /**
     * Yields the same node as expression(), for callers that read the field's initial value.
     */
    public ExpressionContext initializer() {
        return (ExpressionContext) after("=");
    }

    public TerminalNode SemiColon() {
        return token(";", 0);
    }

    @Override
    protected Object visitIn(ParseTreeVisitor<?> visitor) {
        return visitor instanceof ShellBaseVisitor ? ((ShellBaseVisitor) visitor).visitClassElement(this) : super.visitIn(visitor);
    }
}
