/*
 * Copies the default-channel tokens once, then walks them with the cursor p. Each rule method
 * creates its own context node, consumes tokens into it as terminal children, attaches sub-rules
 * through add, and finally calls close to set start and stop. Lookahead helpers compare token
 * types with ShellLexer spellings and read the source text between tokens for line breaks; those
 * line breaks end statements, block postfix "++", and bound helper commands. report stays silent
 * from one error until the next consume, so a run of unexpected tokens yields one message. The
 * loops in program, body, functionBody and classTail check that p moved and otherwise swallow the
 * token as extraneous input.
 */
package t3.utils.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import t3.utils.shell.script.parse.*;

/**
 * Parses shell scripts (JavaScript with the shell's helpers use, show, edit and help) into the tree
 * of t3.utils.parse and t3.utils.shell.script.parse, by recursive descent over the tokens of
 * ShellLexer. As with a generated ANTLR parser, each syntax problem goes to the error listeners and
 * stays in the tree as an error node: an unexpected token is taken into an error node, a missing
 * one is made up as one. Statements end with ';', a line break, a closing brace or EOF.
 */
public class ShellParser {

    /**
     * Plain '=' is handled apart from these because it builds an AssignmentExpressionContext
     * rather than an AssignmentOperatorExpressionContext.
     */
    private static final List<String> ASSIGNMENT_OPERATORS = Arrays.asList(
            "*=", "/=", "%=", "+=", "-=", "<<=", ">>=", ">>>=", "&=", "^=", "|=", "**=", "&&=", "||=", "??=");
    /** Binary operators from the loosest to the tightest binding. */
    private static final String[][] LEVELS = { { "??", "||" }, { "&&" }, { "|" }, { "^" }, { "&" },
            { "==", "!=", "===", "!==" }, { "<", ">", "<=", ">=", "instanceof", "in" }, { "<<", ">>", ">>>" },
            { "+", "-" }, { "*", "/", "%", "**" } };
    /**
     * These words become commands only where atHelper agrees; otherwise they parse as ordinary
     * names.
     */
    private static final List<String> HELPERS = Arrays.asList("use", "show", "edit", "help");

    /**
     * Includes the EOF token, which is on the default channel, so the list is never empty and la
     * can clamp to its last element.
     */
    private final List<Token> tokens = new ArrayList<>();
    private final List<ANTLRErrorListener> listeners = new ArrayList<>();
    /**
     * p indexes the current token in tokens. recovering is set by report and cleared by consume.
     */
    private int p;
    private boolean recovering;

    /**
     * fill pulls every token from the source before filtering. Whitespace and comments are dropped
     * here, and newlineAt recovers line breaks from the char stream instead.
     */
    public ShellParser(CommonTokenStream input) {
        input.fill();
        for (Token token : input.getTokens()) {
            if (token.getChannel() == Token.DEFAULT_CHANNEL) {
                tokens.add(token);
            }
        }
    }

    /**
     * Listeners receive syntaxError calls with no recognizer and no exception, only the offending
     * token and its position.
     */
    public void addErrorListener(ANTLRErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * Resets p, so the same parser can parse again. A stray ')', ']' or '}' at top level is
     * swallowed as extraneous input rather than handed to statement.
     */
    public ProgramContext program() {
        p = 0;
        Token s = la(0);
        ProgramContext c = new ProgramContext();
        while (type() != Token.EOF) {
            int before = p;
            if (at(")") || at("]") || at("}")) {
                unexpected(c, "extraneous input");
            } else {
                add(c, sourceElement());
            }
            if (p == before) {
                unexpected(c, "extraneous input");
            }
        }
        // Adds EOF as the last child without moving the cursor.
        consume(c);
        return close(c, s);
    }

    // ---- tokens

    private Token la(int k) {
        // Reading past the end keeps returning the EOF token, so lookahead never goes out of
        // range.
        return tokens.get(Math.min(p + k, tokens.size() - 1));
    }

    private int type() {
        return la(0).getType();
    }

    private boolean is(int k, String spelling) {
        return la(k).getType() == ShellLexer.typeOf(spelling);
    }

    private boolean at(String spelling) {
        return is(0, spelling);
    }

    private boolean atName() {
        return ShellLexer.isName(type());
    }

    /** Whether a line break stands between the k-th token ahead and the one before it. */
    private boolean newlineAt(int k) {
        int i = Math.min(p + k, tokens.size() - 1);
        if (i == 0) {
            return false;
        }
        Token previous = tokens.get(i - 1);
        Token token = tokens.get(i);
        int from = previous.getStopIndex() + 1;
        int to = token.getStartIndex() - 1;
        // Adjacent tokens leave no text between them.
        if (to < from) {
            return false;
        }
        String between = token.getInputStream().getText(Interval.of(from, to));
        return between.indexOf('\n') >= 0 || between.indexOf('\r') >= 0;
    }

    private boolean atStatementEnd() {
        // Works as automatic semicolon insertion: a ';', a '}', EOF or a line break all end the
        // statement.
        return at(";") || at("}") || type() == Token.EOF || newlineAt(0);
    }

    // ---- tree building

    private <T extends ParserRuleContext> T add(ParserRuleContext parent, T child) {
        // A null child is ignored. The child is returned so callers can keep it, as forStatement
        // does with init. Both links are set because addAnyChild only adds to the parent's list.
        if (child != null) {
            parent.addAnyChild(child);
            child.setParent(parent);
            // a node that some rule invoked is not empty (RuleContext.isEmpty), only the root is
            child.invokingState = 0;
        }
        return child;
    }

    private void consume(ParserRuleContext c) {
        Token token = la(0);
        // At EOF the terminal is still added but the cursor stays, so EOF can be consumed as often
        // as rules ask.
        if (token.getType() != Token.EOF) {
            p++;
        }
        // Consuming a real token ends the error run, so the next problem is reported again.
        recovering = false;
        c.addChild(new TerminalNodeImpl(token));
    }

    private boolean accept(ParserRuleContext c, String spelling) {
        if (at(spelling)) {
            consume(c);
            return true;
        }
        return false;
    }

    private void expect(ParserRuleContext c, String spelling) {
        if (!accept(c, spelling)) {
            // A missing token is made up without consuming anything, so the current token is left
            // for the caller to handle.
            missing(c, ShellLexer.typeOf(spelling), "'" + spelling + "'");
        }
    }

    private <T extends ParserRuleContext> T close(T c, Token start) {
        c.start = start;
        // stop is the last consumed token. For a node that consumed nothing, it is the token
        // before start, or null at the very beginning.
        c.stop = p > 0 ? tokens.get(p - 1) : null;
        return c;
    }

    /** Moves the children of one node to another, for nodes whose kind shows only after them. */
    private <T extends ParserRuleContext> T move(ParserRuleContext from, T to) {
        // from.children must be non-null; forStatement's head always holds at least the "for"
        // token. ErrorNodeImpl extends TerminalNodeImpl, so the cast covers error nodes too.
        for (ParseTree child : from.children) {
            to.addAnyChild(child);
            if (child instanceof ParserRuleContext) {
                ((ParserRuleContext) child).setParent(to);
            } else {
                ((TerminalNodeImpl) child).setParent(to);
            }
        }
        return to;
    }

    // ---- problems

    private void report(Token token, String message) {
        // Only the first error of a run reaches the listeners.
        if (recovering) {
            return;
        }
        recovering = true;
        for (ANTLRErrorListener listener : listeners) {
            listener.syntaxError(null, token, token.getLine(), token.getCharPositionInLine(), message, null);
        }
    }

    private static String describe(Token token) {
        // EOF is described as '<EOF>' because its text from the stream is empty.
        return token.getType() == Token.EOF ? "'<EOF>'" : "'" + token.getText() + "'";
    }

    /** Takes the current token into an error node. */
    private void unexpected(ParserRuleContext c, String message) {
        Token token = la(0);
        report(token, message + " " + describe(token));
        c.addErrorNode(new ErrorNodeImpl(token));
        // EOF is taken into the error node but never passed, which lets the loops that test for
        // EOF stop.
        if (token.getType() != Token.EOF) {
            p++;
        }
    }

    /** Makes up the missing token as an error node, consuming nothing. */
    private void missing(ParserRuleContext c, int type, String what) {
        Token token = la(0);
        report(token, "missing " + what + " at " + describe(token));
        // The made-up token has text such as "<missing ';'>" and the current token's position, but
        // no index into the stream.
        CommonToken made = new CommonToken(type, "<missing " + what + ">");
        made.setLine(token.getLine());
        made.setCharPositionInLine(token.getCharPositionInLine());
        c.addErrorNode(new ErrorNodeImpl(made));
    }

    // ---- statements

    private StatementContext sourceElement() {
        // Statements at top level and in function bodies are wrapped in StatementContext; block
        // and switch bodies hold the ChainContext from statement directly.
        Token s = la(0);
        StatementContext c = new StatementContext();
        add(c, statement());
        return close(c, s);
    }

    /**
     * Alternatives are tried in order, and the order decides the ambiguous cases. "import(" and
     * "import." fall through to expressions. "async" counts only when "function" follows on the
     * same line. A name followed by ':' is a label before a helper word is considered. Anything
     * else becomes an expression statement.
     */
    private ChainContext statement() {
        Token s = la(0);
        ChainContext c = new ChainContext();
        if (at("{")) {
            add(c, block());
        } else if (atDeclaration()) {
            add(c, exprList(false));
            add(c, eos());
        } else if (at(";")) {
            EmptyStatementContext e = new EmptyStatementContext();
            consume(e);
            add(c, close(e, s));
        } else if (at("import") && !is(1, "(") && !is(1, ".")) {
            add(c, importStatement());
        } else if (at("export")) {
            add(c, exportStatement());
        } else if (at("class")) {
            add(c, classDeclaration());
        } else if (at("function") || (at("async") && is(1, "function") && !newlineAt(1))) {
            add(c, functionHead());
        } else if (at("if")) {
            add(c, ifStatement());
        } else if (at("do")) {
            add(c, doStatement());
        } else if (at("while") || at("with")) {
            // at("while") is evaluated before loop consumes the keyword, so it still sees the
            // keyword that picks the node type.
            add(c, loop(at("while") ? new WhileStatementContext() : new WithStatementContext()));
        } else if (at("for")) {
            add(c, forStatement());
        } else if (at("continue") || at("break")) {
            // As with loop, the node type is chosen before jump consumes the keyword.
            add(c, jump(at("continue") ? new ContinueStatementContext() : new BreakStatementContext()));
        } else if (at("return") || at("throw")) {
            add(c, exit(at("return") ? new ReturnStatementContext() : new ThrowStatementContext()));
        } else if (at("yield")) {
            add(c, yieldStatement());
        } else if (at("switch")) {
            add(c, switchStatement());
        } else if (at("try")) {
            add(c, tryStatement());
        } else if (at("debugger")) {
            DebuggerStatementContext d = new DebuggerStatementContext();
            consume(d);
            add(d, eos());
            add(c, close(d, s));
        } else if (atName() && is(1, ":")) {
            LabelledStatementContext l = new LabelledStatementContext();
            add(l, identifier());
            consume(l);
            add(l, statement());
            add(c, close(l, s));
        } else if (atHelper()) {
            add(c, helper());
        } else {
            // The fallback expression statement; arguments allows a comma list such as "a(), b()".
            CallChainContext e = new CallChainContext();
            add(e, arguments(false));
            add(e, eos());
            add(c, close(e, s));
        }
        return close(c, s);
    }

    private boolean atDeclaration() {
        // "let" counts as a declaration only before a name or a '[' or '{' pattern, so "let = 5"
        // still parses as an assignment to a variable named let.
        return at("var") || at("const")
                || (at("let") && (ShellLexer.isName(la(1).getType()) || is(1, "[") || is(1, "{")));
    }

    /**
     * A ';' or EOF is consumed. A '}' or a line break ends the statement with nothing consumed.
     * Anything else is reported as a missing ';'. Example: "a b" on one line reports a missing ';'
     * before b, and b then starts the next statement.
     */
    private EosContext eos() {
        Token s = la(0);
        EosContext c = new EosContext();
        if (at(";") || type() == Token.EOF) {
            consume(c);
        } else if (!at("}") && !newlineAt(0)) {
            missing(c, ShellLexer.typeOf(";"), "';'");
        }
        return close(c, s);
    }

    /**
     * An empty block gets no BodyContext child, only its two braces.
     */
    private BlockContext block() {
        Token s = la(0);
        BlockContext c = new BlockContext();
        expect(c, "{");
        if (!at("}") && type() != Token.EOF) {
            add(c, body(false));
        }
        expect(c, "}");
        return close(c, s);
    }

    /** Statements up to a closing brace, or in a switch also up to the next clause. */
    private BodyContext body(boolean inSwitch) {
        Token s = la(0);
        BodyContext c = new BodyContext();
        // In a switch, "case" and "default" also end the body, so each clause holds only its own
        // statements.
        while (!at("}") && type() != Token.EOF && !(inSwitch && (at("case") || at("default")))) {
            int before = p;
            add(c, statement());
            if (p == before) {
                unexpected(c, "extraneous input");
            }
        }
        return close(c, s);
    }

    /** A function body in braces: the braces go to the parent, the statements to the body. */
    private void functionBody(ParserRuleContext parent) {
        expect(parent, "{");
        Token s = la(0);
        FunctionBodyContext c = new FunctionBodyContext();
        while (!at("}") && type() != Token.EOF) {
            int before = p;
            add(c, sourceElement());
            if (p == before) {
                unexpected(c, "extraneous input");
            }
        }
        add(parent, close(c, s));
        expect(parent, "}");
    }

    /**
     * The first token (var, let or const) is consumed without a check, since callers test
     * atDeclaration first. noIn keeps "in" out of the initializers, so forStatement can still see
     * it.
     */
    private ExprList exprList(boolean noIn) {
        Token s = la(0);
        ExprList c = new ExprList();
        VarModifierContext modifier = new VarModifierContext();
        // The modifier is consumed into its own node so that the keyword sits under
        // VarModifierContext.
        consume(modifier);
        add(c, close(modifier, s));
        do {
            Token d = la(0);
            DeclaratorItemContext item = new DeclaratorItemContext();
            add(item, assignable());
            if (accept(item, "=")) {
                add(item, singleExpression(noIn));
            }
            add(c, close(item, d));
        } while (accept(c, ","));
        return close(c, s);
    }

    /**
     * Destructuring patterns reuse the literal rules, so "const {a, b} = o" parses its pattern as
     * an object literal.
     */
    private ParserRuleContext assignable() {
        if (at("[")) {
            return arrayLiteral();
        }
        return at("{") ? objectLiteral() : identifier();
    }

    private IdentifierContext identifier() {
        Token s = la(0);
        IdentifierContext c = new IdentifierContext();
        // A missing name is made up as an error node, and nothing is consumed.
        if (atName()) {
            consume(c);
        } else {
            missing(c, ShellLexer.Identifier, "name");
        }
        return close(c, s);
    }

    /**
     * Names are wrapped in an IdentifierContext. Other words, such as keywords after a '.', are
     * consumed directly into this node, so obj.default parses.
     */
    private NameRefContext nameRef() {
        Token s = la(0);
        NameRefContext c = new NameRefContext();
        if (atName()) {
            add(c, identifier());
        } else if (ShellLexer.isWord(type())) {
            consume(c);
        } else {
            missing(c, ShellLexer.Identifier, "name");
        }
        return close(c, s);
    }

    private ImportStatementContext importStatement() {
        Token s = la(0);
        ImportStatementContext c = new ImportStatementContext();
        consume(c);
        Token b = la(0);
        ImportFromBlockContext block = new ImportFromBlockContext();
        // A bare module string, as in import "m", takes no bindings and no from clause.
        if (type() == ShellLexer.StringLiteral) {
            consume(block);
        } else {
            // A default binding is recognised only when a ',' follows. "import x from 'm'" instead
            // takes the importNamespace path, where x is the nameRef.
            if (ShellLexer.isWord(type()) && is(1, ",")) {
                ImportDefaultContext d = new ImportDefaultContext();
                add(d, aliasName());
                consume(d);
                add(block, close(d, b));
            }
            add(block, at("{") ? moduleItems() : importNamespace());
            add(block, importFrom());
        }
        add(block, eos());
        add(c, close(block, b));
        return close(c, s);
    }

    private ImportNamespaceContext importNamespace() {
        Token s = la(0);
        ImportNamespaceContext c = new ImportNamespaceContext();
        if (!accept(c, "*")) {
            add(c, nameRef());
        }
        if (accept(c, "as")) {
            add(c, nameRef());
        }
        return close(c, s);
    }

    /**
     * The loop exits on '}', so a trailing comma as in "{a, b,}" is accepted.
     */
    private ImportModuleItemsContext moduleItems() {
        Token s = la(0);
        ImportModuleItemsContext c = new ImportModuleItemsContext();
        expect(c, "{");
        while (!at("}") && type() != Token.EOF) {
            add(c, aliasName());
            if (!accept(c, ",")) {
                break;
            }
        }
        expect(c, "}");
        return close(c, s);
    }

    private AliasNameContext aliasName() {
        Token s = la(0);
        AliasNameContext c = new AliasNameContext();
        add(c, nameRef());
        if (accept(c, "as")) {
            add(c, nameRef());
        }
        return close(c, s);
    }

    private ImportFromContext importFrom() {
        Token s = la(0);
        ImportFromContext c = new ImportFromContext();
        expect(c, "from");
        // Only a StringLiteral is accepted; a template string here is reported as a missing module
        // name.
        if (type() == ShellLexer.StringLiteral) {
            consume(c);
        } else {
            missing(c, ShellLexer.StringLiteral, "module name");
        }
        return close(c, s);
    }

    private ParserRuleContext exportStatement() {
        Token s = la(0);
        // "export default" consumes both keywords into the same node before the expression.
        if (is(1, "default")) {
            ExportDefaultDeclarationContext c = new ExportDefaultDeclarationContext();
            consume(c);
            consume(c);
            add(c, singleExpression(false));
            add(c, eos());
            return close(c, s);
        }
        ExportDeclarationContext c = new ExportDeclarationContext();
        consume(c);
        Token b = la(0);
        if (at("*") || at("{")) {
            ExportFromBlockContext block = new ExportFromBlockContext();
            if (at("*")) {
                add(block, importNamespace());
                add(block, importFrom());
            } else {
                add(block, moduleItems());
                if (at("from")) {
                    add(block, importFrom());
                }
            }
            add(block, eos());
            add(c, close(block, b));
        } else if (at("class")) {
            add(c, classDeclaration());
        } else if (at("function") || at("async")) {
            add(c, functionHead());
        } else {
            // A plain ShellRuleContext is used because no more specific node exists for this form;
            // anything that is not a declaration is taken as mismatched input.
            ShellRuleContext declaration = new ShellRuleContext();
            if (atDeclaration()) {
                add(declaration, exprList(false));
                add(declaration, eos());
            } else {
                unexpected(declaration, "mismatched input");
            }
            add(c, close(declaration, b));
        }
        add(c, eos());
        return close(c, s);
    }

    /**
     * The class name is required; a missing one is made up as an error node.
     */
    private ClassDeclarationContext classDeclaration() {
        Token s = la(0);
        ClassDeclarationContext c = new ClassDeclarationContext();
        consume(c);
        add(c, identifier());
        add(c, classTail());
        return close(c, s);
    }

    private ClassTailContext classTail() {
        Token s = la(0);
        ClassTailContext c = new ClassTailContext();
        // member(false) allows "extends a.b" but stops before a call, so the '(' is never taken as
        // part of the heritage.
        if (accept(c, "extends")) {
            add(c, member(false));
        }
        expect(c, "{");
        while (!at("}") && type() != Token.EOF) {
            int before = p;
            add(c, classElement());
            if (p == before) {
                unexpected(c, "extraneous input");
            }
        }
        expect(c, "}");
        return close(c, s);
    }

    /**
     * Leading static and async words are consumed as modifiers unless they are themselves the
     * member name, which is the case when '(' or '=' follows. Then come, in order, a method, a
     * field after modifiers, or a plain or '#' field. Example: "static x = 1;" consumes static,
     * finds no method ahead, and takes x, '=', 1 and ';' on the modifier branch.
     */
    private ClassElementContext classElement() {
        Token s = la(0);
        ClassElementContext c = new ClassElementContext();
        if (at(";")) {
            EmptyStatementContext e = new EmptyStatementContext();
            consume(e);
            add(c, close(e, s));
            return close(c, s);
        }
        while ((at("static") || at("async")) && !is(1, "(") && !is(1, "=")) {
            consume(c);
        }
        if (methodAhead()) {
            add(c, methodDefinition());
        } else if (c.getChildCount() > 0) {
            add(c, identifier());
            expect(c, "=");
            add(c, singleExpression(false));
            accept(c, ";");
        } else {
            accept(c, "#");
            add(c, propertyName());
            expect(c, "=");
            add(c, singleExpression(false));
        }
        return close(c, s);
    }

    /**
     * Skips an optional '*', '#' and get/set prefix, then expects a name followed by '('. Example:
     * "get size() {}" skips get, since size follows it, and sees '(' after size; "get() {}" treats
     * get itself as the name.
     */
    private boolean methodAhead() {
        int k = 0;
        if (is(k, "*")) {
            k++;
        }
        if (is(k, "#")) {
            k++;
        }
        if ((is(k, "get") || is(k, "set")) && !is(k + 1, "(")) {
            k++;
        }
        return is(k + 1, "(");
    }

    private MethodDefinitionContext methodDefinition() {
        Token s = la(0);
        MethodDefinitionContext c = new MethodDefinitionContext();
        accept(c, "*");
        accept(c, "#");
        // Uses the same test as methodAhead, so a get or set followed by '(' is a method named get
        // or set.
        if ((at("get") || at("set")) && !is(1, "(")) {
            add(c, accessor(at("get") ? new GetterContext() : new SetterContext()));
        } else {
            add(c, propertyName());
        }
        parameters(c);
        functionBody(c);
        return close(c, s);
    }

    /** get or set, then the property name. */
    private ParserRuleContext accessor(ParserRuleContext c) {
        // The get or set word is consumed into the Getter or Setter node itself.
        Token s = la(0);
        consume(c);
        add(c, propertyName());
        return close(c, s);
    }

    private PropertyNameContext propertyName() {
        Token s = la(0);
        PropertyNameContext c = new PropertyNameContext();
        // Any word, string or number may be a key, and '[' starts a computed key.
        if (ShellLexer.isWord(type()) || type() == ShellLexer.StringLiteral || type() == ShellLexer.NumericLiteral) {
            consume(c);
        } else if (accept(c, "[")) {
            add(c, singleExpression(false));
            expect(c, "]");
        } else {
            missing(c, ShellLexer.Identifier, "property name");
        }
        return close(c, s);
    }

    /**
     * Used for declarations, exports and named function expressions alike. The name is required
     * here; anonymous functions go through functionExpression instead.
     */
    private FunctionHeadContext functionHead() {
        Token s = la(0);
        FunctionHeadContext c = new FunctionHeadContext();
        accept(c, "async");
        expect(c, "function");
        accept(c, "*");
        add(c, identifier());
        parameters(c);
        functionBody(c);
        return close(c, s);
    }

    /** Parameters in parentheses, the parentheses going to the parent. */
    private void parameters(ParserRuleContext parent) {
        expect(parent, "(");
        // An empty parameter list adds no ParamListContext.
        if (!at(")")) {
            add(parent, paramList());
        }
        expect(parent, ")");
    }

    private ParamListContext paramList() {
        Token s = la(0);
        ParamListContext c = new ParamListContext();
        // A rest parameter ends the list. A ',' followed by ')' ends it too, so a trailing comma
        // is accepted.
        while (type() != Token.EOF) {
            if (at("...")) {
                Token r = la(0);
                RestContext rest = new RestContext();
                consume(rest);
                add(rest, singleExpression(false));
                add(c, close(rest, r));
                break;
            }
            add(c, param());
            if (!accept(c, ",") || at(")")) {
                break;
            }
        }
        return close(c, s);
    }

    private ParamContext param() {
        Token s = la(0);
        ParamContext c = new ParamContext();
        add(c, assignable());
        if (accept(c, "=")) {
            add(c, singleExpression(false));
        }
        return close(c, s);
    }

    /**
     * The inner statement call runs first and takes any "else", so an else binds to the nearest
     * if.
     */
    private IfStatementContext ifStatement() {
        Token s = la(0);
        IfStatementContext c = new IfStatementContext();
        consume(c);
        condition(c);
        add(c, statement());
        if (accept(c, "else")) {
            add(c, statement());
        }
        return close(c, s);
    }

    /** An expression in parentheses, the parentheses going to the parent. */
    private void condition(ParserRuleContext parent) {
        // The contents are parsed as an ArgumentsContext, so comma expressions are accepted.
        expect(parent, "(");
        add(parent, arguments(false));
        expect(parent, ")");
    }

    private DoStatementContext doStatement() {
        Token s = la(0);
        DoStatementContext c = new DoStatementContext();
        consume(c);
        add(c, statement());
        expect(c, "while");
        condition(c);
        add(c, eos());
        return close(c, s);
    }

    /** while and with: the keyword, the condition and the body. */
    private <T extends ParserRuleContext> T loop(T c) {
        Token s = la(0);
        consume(c);
        condition(c);
        add(c, statement());
        return close(c, s);
    }

    /**
     * The head goes into a plain node first, because whether this is for, for-in or for-of shows
     * only after the initializer. The initializer is parsed with noIn so that the loop stops at
     * "in".
     */
    private ParserRuleContext forStatement() {
        Token s = la(0);
        ShellRuleContext head = new ShellRuleContext();
        consume(head);
        boolean await = accept(head, "await");
        expect(head, "(");
        ParserRuleContext init = null;
        if (atDeclaration()) {
            init = add(head, exprList(true));
        } else if (!at(";")) {
            init = add(head, arguments(true));
        }
        ParserRuleContext c;
        if (init != null && (at("in") || at("of"))) {
            // A single-expression initializer is unwrapped, so in "for (x in o)" x hangs directly
            // under the loop node rather than under an ArgumentsContext.
            if (init instanceof ArgumentsContext && ((ArgumentsContext) init).expressions().size() == 1) {
                head.children.remove(init);
                add(head, ((ArgumentsContext) init).expression(0));
            }
            // move copies the head's children into the chosen node; the head itself is then
            // dropped.
            boolean of = at("of");
            c = move(head, of ? new ForOfStatementContext() : new ForInStatementContext());
            if (of) {
                // "of" is a name-like word, so identifier consumes it; "in" is a keyword and is
                // consumed directly.
                add(c, identifier());
            } else {
                consume(c);
            }
            add(c, arguments(false));
        } else {
            c = move(head, new ForStatementContext());
            // "await" is only allowed with for-of. It is reported here, and the parse continues as
            // a plain for loop.
            if (await) {
                report(s, "mismatched input 'await'");
            }
            expect(c, ";");
            if (!at(";")) {
                add(c, arguments(false));
            }
            expect(c, ";");
            if (!at(")")) {
                add(c, arguments(false));
            }
        }
        expect(c, ")");
        add(c, statement());
        return close(c, s);
    }

    /** continue and break, with an optional label. */
    private <T extends ParserRuleContext> T jump(T c) {
        Token s = la(0);
        consume(c);
        if (atName() && !newlineAt(0)) {
            add(c, identifier());
        }
        add(c, eos());
        return close(c, s);
    }

    /** return, with optional expressions, and throw, with required ones. */
    private <T extends ParserRuleContext> T exit(T c) {
        // return stops at a statement end, so "return" followed by a line break returns nothing.
        // throw always parses an expression, even across a line break.
        Token s = la(0);
        boolean required = at("throw");
        consume(c);
        if (required || !atStatementEnd()) {
            add(c, arguments(false));
        }
        add(c, eos());
        return close(c, s);
    }

    private OptionalOperandStatementContext yieldStatement() {
        Token s = la(0);
        OptionalOperandStatementContext c = new OptionalOperandStatementContext();
        consume(c);
        // A yield with nothing before the statement end gets no OperandContext.
        if (!atStatementEnd()) {
            Token o = la(0);
            OperandContext operand = new OperandContext();
            add(operand, arguments(false));
            add(c, close(operand, o));
        }
        add(c, eos());
        return close(c, s);
    }

    private SwitchStatementContext switchStatement() {
        Token s = la(0);
        SwitchStatementContext c = new SwitchStatementContext();
        consume(c);
        condition(c);
        Token b = la(0);
        CaseBlockContext block = new CaseBlockContext();
        expect(block, "{");
        // Anything other than case, default or '}' inside the braces ends the clause loop and is
        // reported by expect as a missing '}'.
        while (at("case") || at("default")) {
            Token k = la(0);
            // At this point the token is either case or default, so the node type chosen here
            // matches the keyword consumed below.
            ParserRuleContext clause = at("case") ? new CaseClauseContext() : new DefaultClauseContext();
            if (accept(clause, "case")) {
                add(clause, arguments(false));
            } else {
                consume(clause);
            }
            expect(clause, ":");
            if (!at("case") && !at("default") && !at("}")) {
                add(clause, body(true));
            }
            add(block, close(clause, k));
        }
        expect(block, "}");
        add(c, close(block, b));
        return close(c, s);
    }

    private TryStatementContext tryStatement() {
        Token s = la(0);
        TryStatementContext c = new TryStatementContext();
        consume(c);
        add(c, block());
        // A try with neither clause is reported as missing 'catch', and parsing goes on.
        if (!at("catch") && !at("finally")) {
            missing(c, ShellLexer.typeOf("catch"), "'catch'");
        }
        if (at("catch")) {
            Token k = la(0);
            ExtraClauseContext clause = new ExtraClauseContext();
            consume(clause);
            // The binding is optional, so "catch {" and "catch ()" are both accepted.
            if (accept(clause, "(")) {
                if (!at(")")) {
                    add(clause, assignable());
                }
                expect(clause, ")");
            }
            add(clause, block());
            add(c, close(clause, k));
        }
        if (at("finally")) {
            Token k = la(0);
            BraceListContext clause = new BraceListContext();
            consume(clause);
            add(clause, block());
            add(c, close(clause, k));
        }
        return close(c, s);
    }

    /** A shell helper word followed by words on its line, or help alone. */
    private boolean atHelper() {
        // Only plain Identifier tokens with helper text qualify. A word must follow on the same
        // line, except that help may stand alone. Example: "show dbs" is a helper, while "show(x)"
        // and a bare "use" parse as expressions.
        if (type() != ShellLexer.Identifier || !HELPERS.contains(la(0).getText())) {
            return false;
        }
        boolean alone = la(1).getType() == Token.EOF || newlineAt(1) || is(1, ";");
        return alone ? la(0).getText().equals("help") : ShellLexer.isWord(la(1).getType());
    }

    private ParserRuleContext helper() {
        Token s = la(0);
        String word = s.getText();
        ParserRuleContext c = word.equals("use") ? new TargetStatementContext()
                : word.equals("help") ? new OptionalOperandStatementContext() : new OperandStatementContext();
        consume(c);
        if (!atStatementEnd()) {
            Token r = la(0);
            ParserRuleContext rest = word.equals("use") ? new TargetContext()
                    : word.equals("help") ? new OperandContext() : new SubjectContext();
            // The rest of the line is taken as raw tokens into one node, with no expression
            // parsing, up to a ';', a line break or EOF.
            while (type() != Token.EOF && !at(";") && !newlineAt(0)) {
                consume(rest);
            }
            add(c, close(rest, r));
        }
        add(c, eos());
        return close(c, s);
    }

    // ---- expressions

    private ArgumentsContext arguments(boolean noIn) {
        Token s = la(0);
        ArgumentsContext c = new ArgumentsContext();
        add(c, singleExpression(noIn));
        while (accept(c, ",")) {
            add(c, singleExpression(noIn));
        }
        return close(c, s);
    }

    /**
     * Arrow functions are detected first because their parameter list looks like a parenthesised
     * expression. Assignment recurses on its right side, so a = b = c groups as a = (b = c). The
     * left side is not checked for being assignable.
     */
    private ExpressionContext singleExpression(boolean noIn) {
        Token s = la(0);
        if (arrowAhead()) {
            return arrowFunction(noIn);
        }
        if (at("yield")) {
            OptionalOperandExpressionContext c = new OptionalOperandExpressionContext();
            consume(c);
            // The operand is left out before a closer or separator, as in "[yield]" or "f(yield,
            // x)".
            if (!atStatementEnd() && !at(")") && !at("]") && !at(",") && !at(":")) {
                operand(c, singleExpression(noIn));
            }
            return close(c, s);
        }
        ExpressionContext left = conditional(noIn);
        boolean assign = at("=");
        if (assign || ASSIGNMENT_OPERATORS.contains(ShellLexer.spelling(type()))) {
            ExpressionContext c = assign ? new AssignmentExpressionContext() : new AssignmentOperatorExpressionContext();
            add(c, left);
            consume(c);
            add(c, singleExpression(noIn));
            return close(c, s);
        }
        return left;
    }

    /**
     * The wrapper starts where the expression starts.
     */
    private void operand(ParserRuleContext parent, ExpressionContext expression) {
        OperandContext c = new OperandContext();
        add(c, expression);
        add(parent, close(c, expression.start));
    }

    private ExpressionContext conditional(boolean noIn) {
        ExpressionContext condition = binary(0, noIn);
        if (!at("?")) {
            return condition;
        }
        TernaryExpressionContext c = new TernaryExpressionContext();
        add(c, condition);
        consume(c);
        // The middle branch always allows "in"; only the last branch keeps the caller's noIn.
        add(c, singleExpression(false));
        expect(c, ":");
        add(c, singleExpression(noIn));
        return close(c, condition.start);
    }

    /**
     * Each level parses tighter levels for its operands and loops over its own operators, which
     * makes it left-associative. Example: in "a - b * c", level 8 sees '-', and its right side
     * binary(9) parses b * c as one node.
     */
    private ExpressionContext binary(int level, boolean noIn) {
        if (level == LEVELS.length) {
            return unary();
        }
        ExpressionContext left = binary(level + 1, noIn);
        // spelling gives "" for names and literals, so they never match an operator. With noIn,
        // "in" stops the loop even though it belongs to this level.
        while (Arrays.asList(LEVELS[level]).contains(ShellLexer.spelling(type())) && !(noIn && at("in"))) {
            ExpressionContext c = binaryNode(la(0).getText(), level);
            add(c, left);
            consume(c);
            add(c, binary(level + 1, noIn));
            left = close(c, left.start);
        }
        return left;
    }

    private static ExpressionContext binaryNode(String operator, int level) {
        switch (level) {
            case 0: return new LogicalOrExpressionContext();
            case 1: return new LogicalAndExpressionContext();
            case 2: return new BitOrExpressionContext();
            case 3: return new BitXOrExpressionContext();
            case 4: return new BitAndExpressionContext();
            case 5: return new EqualityExpressionContext();
            case 6: return operator.equals("in") ? new InExpressionContext()
                    : operator.equals("instanceof") ? new InstanceofExpressionContext() : new RelationalExpressionContext();
            case 7: return new BitShiftExpressionContext();
            case 8: return new AdditiveExpressionContext();
            default: return new MultiplicativeExpressionContext();
        }
    }

    /**
     * Prefix operators recurse, so "!!x" nests two NotExpressionContexts. await takes a unary
     * operand. A postfix "++" or "--" counts only on the same line: in "a\n++b" it becomes the
     * prefix of b in the next statement.
     */
    private ExpressionContext unary() {
        Token s = la(0);
        ExpressionContext c;
        if (at("delete") || at("void") || at("typeof") || at("!")) {
            c = at("delete") ? new DeleteExpressionContext() : at("void") ? new VoidExpressionContext()
                    : at("typeof") ? new TypeofExpressionContext() : new NotExpressionContext();
        } else if (at("++") || at("--") || at("+") || at("-") || at("~")) {
            c = new ExpressionContext();
        } else if (at("await")) {
            c = new OptionalOperandExpressionContext();
            consume(c);
            operand(c, unary());
            return close(c, s);
        } else {
            ExpressionContext e = member(true);
            if ((at("++") || at("--")) && !newlineAt(0)) {
                c = new ExpressionContext();
                add(c, e);
                consume(c);
                return close(c, s);
            }
            return e;
        }
        consume(c);
        add(c, unary());
        return close(c, s);
    }

    /** A primary expression with its member accesses, and with its calls where calls is set. */
    private ExpressionContext member(boolean calls) {
        Token s = la(0);
        ExpressionContext e = at("new") ? newExpression() : primary();
        while (true) {
            ExpressionContext c;
            if (at(".") || (at("?.") && !is(1, "(") && !is(1, "["))) {
                c = new MemberCallContext();
                add(c, e);
                consume(c);
                accept(c, "#");
                add(c, nameRef());
            } else if (at("[") || (at("?.") && is(1, "["))) {
                c = new IndexCallContext();
                add(c, e);
                accept(c, "?.");
                consume(c);
                add(c, arguments(false));
                expect(c, "]");
            } else if (calls && (at("(") || (at("?.") && is(1, "(")))) {
                c = new ChainedCallContext();
                add(c, e);
                accept(c, "?.");
                add(c, argList());
            } else if (type() == ShellLexer.TemplateStringLiteral) {
                c = new ExpressionContext();
                add(c, e);
                consume(c);
            } else {
                return e;
            }
            e = close(c, s);
        }
    }

    /** new, then the constructor and its arguments, or new.target. */
    private ExpressionContext newExpression() {
        Token s = la(0);
        OptionalOperandExpressionContext c = new OptionalOperandExpressionContext();
        consume(c);
        if (accept(c, ".")) {
            add(c, nameRef());
            return close(c, s);
        }
        ExpressionContext constructor = member(false);
        if (at("(")) {
            ChainedCallContext call = new ChainedCallContext();
            add(call, constructor);
            add(call, argList());
            constructor = close(call, constructor.start);
        }
        operand(c, constructor);
        return close(c, s);
    }

    private ArgumentListContext argList() {
        Token s = la(0);
        ArgumentListContext c = new ArgumentListContext();
        expect(c, "(");
        // The loop exits on ')', so a trailing comma is accepted, and each argument may start with
        // "...".
        while (!at(")") && type() != Token.EOF) {
            Token a = la(0);
            ArgumentContext argument = new ArgumentContext();
            accept(argument, "...");
            add(argument, singleExpression(false));
            add(c, close(argument, a));
            if (!accept(c, ",")) {
                break;
            }
        }
        expect(c, ")");
        return close(c, s);
    }

    /**
     * Literals are wrapped in a StringBodyContext inside the LiteralExpressionContext. When no
     * expression starts here, a closer, separator or EOF gets a made-up expression without being
     * consumed, while any other token is swallowed. The enclosing loops therefore still move
     * forward.
     */
    private ExpressionContext primary() {
        Token s = la(0);
        int type = type();
        ExpressionContext c;
        if (at("function") || (at("async") && is(1, "function"))) {
            return functionExpression();
        } else if (at("class")) {
            ClassExpressionContext e = new ClassExpressionContext();
            consume(e);
            if (atName()) {
                add(e, identifier());
            }
            add(e, classTail());
            return close(e, s);
        } else if (atName()) {
            c = new NameContext();
            add(c, identifier());
        } else if (type == ShellLexer.StringLiteral || type == ShellLexer.NumericLiteral
                || type == ShellLexer.TemplateStringLiteral || type == ShellLexer.RegularExpressionLiteral
                || at("null") || at("true") || at("false")) {
            c = new LiteralExpressionContext();
            StringBodyContext body = new StringBodyContext();
            consume(body);
            add(c, close(body, s));
        } else if (at("this") || at("super") || at("import")) {
            c = new ExpressionContext();
            consume(c);
        } else if (at("[")) {
            return arrayLiteral();
        } else if (at("{")) {
            return objectLiteral();
        } else if (at("(")) {
            c = new ExpressionContext();
            consume(c);
            add(c, arguments(false));
            expect(c, ")");
        } else {
            c = new ExpressionContext();
            if (at(")") || at("]") || at("}") || at(";") || at(",") || type == Token.EOF) {
                missing(c, ShellLexer.Identifier, "expression");
            } else {
                unexpected(c, "no viable alternative at input");
            }
        }
        return close(c, s);
    }

    private ArrayLiteralContext arrayLiteral() {
        Token s = la(0);
        ArrayLiteralContext c = new ArrayLiteralContext();
        consume(c);
        if (!at("]")) {
            Token l = la(0);
            ElementListContext elements = new ElementListContext();
            // Consecutive commas are accepted as holes. Example: for "[a,,b]" the loop takes a,
            // then two commas, then b, and stops at ']'.
            while (!at("]") && type() != Token.EOF) {
                if (!accept(elements, ",")) {
                    add(elements, spreadOr());
                    if (!at(",")) {
                        break;
                    }
                }
            }
            add(c, close(elements, l));
        }
        expect(c, "]");
        return close(c, s);
    }

    /** An expression, or ... and an expression. */
    private ExpressionContext spreadOr() {
        Token s = la(0);
        if (!at("...")) {
            return singleExpression(false);
        }
        ExpressionContext c = new ExpressionContext();
        consume(c);
        add(c, singleExpression(false));
        return close(c, s);
    }

    /**
     * Also serves as a destructuring pattern, which is why propertyAssignment accepts shorthand
     * names with defaults.
     */
    private ObjectLiteralContext objectLiteral() {
        Token s = la(0);
        ObjectLiteralContext c = new ObjectLiteralContext();
        consume(c);
        while (!at("}") && type() != Token.EOF) {
            add(c, propertyAssignment());
            if (!accept(c, ",")) {
                break;
            }
        }
        expect(c, "}");
        return close(c, s);
    }

    private ParserRuleContext propertyAssignment() {
        Token s = la(0);
        // Decides whether get, set or async is itself the key. Example: in "{get: 1}" get is a
        // plain key, while in "{get x() {}}" it starts a getter.
        boolean plainName = is(1, ":") || is(1, "(") || is(1, ",") || is(1, "}");
        if (at("[")) {
            ComputedPropertyExpressionAssignmentContext c = new ComputedPropertyExpressionAssignmentContext();
            consume(c);
            add(c, singleExpression(false));
            expect(c, "]");
            expect(c, ":");
            add(c, singleExpression(false));
            return close(c, s);
        } else if ((at("get") || at("set")) && !plainName) {
            boolean get = at("get");
            ParserRuleContext c = get ? new PropertyGetterContext() : new PropertySetterContext();
            add(c, accessor(get ? new GetterContext() : new SetterContext()));
            expect(c, "(");
            if (!get) {
                add(c, param());
            }
            expect(c, ")");
            functionBody(c);
            return close(c, s);
        } else if (at("...")) {
            return spreadOr();
        }
        // k skips a leading async and '*' to find a key followed by '(', which marks a method such
        // as "async *f() {}".
        int k = at("async") && !plainName ? 1 : 0;
        if (is(k, "*")) {
            k++;
        }
        if (is(k + 1, "(")) {
            ShellRuleContext c = new ShellRuleContext();
            accept(c, "async");
            accept(c, "*");
            add(c, propertyName());
            parameters(c);
            functionBody(c);
            return close(c, s);
        } else if (atName() && (is(1, ",") || is(1, "}"))) {
            NameContext c = new NameContext();
            add(c, identifier());
            return close(c, s);
        } else if (atName() && is(1, "=")) {
            // a name with a default value, in a destructuring pattern
            return singleExpression(false);
        }
        PropertyExpressionAssignmentContext c = new PropertyExpressionAssignmentContext();
        add(c, propertyName());
        expect(c, ":");
        add(c, singleExpression(false));
        return close(c, s);
    }

    private FunctionExpressionContext functionExpression() {
        Token s = la(0);
        FunctionExpressionContext c = new FunctionExpressionContext();
        // Skips async and '*' to see whether a name follows "function". Example: for "function*
        // f", k ends at 1 and la(2) is f, so the head path is taken.
        int k = at("async") ? 1 : 0;
        if (is(k + 1, "*")) {
            k++;
        }
        if (ShellLexer.isName(la(k + 1).getType())) {
            FunctionDeclContext declaration = new FunctionDeclContext();
            add(declaration, functionHead());
            add(c, close(declaration, s));
        } else {
            AnonymousFunctionDeclContext function = new AnonymousFunctionDeclContext();
            accept(function, "async");
            consume(function);
            accept(function, "*");
            parameters(function);
            functionBody(function);
            add(c, close(function, s));
        }
        return close(c, s);
    }

    /**
     * A name directly before "=>" is a one-parameter arrow; "async => 1" also counts, with async
     * as the parameter. Otherwise it scans from '(' to the matching closer and checks for "=>".
     * Example: "(a, b) => a" is an arrow, "(a)(b)" is not.
     */
    private boolean arrowAhead() {
        int k = at("async") && !is(1, "=>") && !newlineAt(1) ? 1 : 0;
        if (ShellLexer.isName(la(k).getType()) && is(k + 1, "=>")) {
            return true;
        }
        if (!is(k, "(")) {
            return false;
        }
        int depth = 0;
        for (int i = p + k; i < tokens.size(); i++) {
            String text = ShellLexer.spelling(tokens.get(i).getType());
            // All three bracket kinds share one depth counter.
            if (text.length() == 1 && "([{".contains(text)) {
                depth++;
            } else if (text.length() == 1 && ")]}".contains(text)) {
                depth--;
                if (depth == 0) {
                    return i + 1 < tokens.size() && tokens.get(i + 1).getType() == ShellLexer.typeOf("=>");
                }
            }
        }
        return false;
    }

    private FunctionExpressionContext arrowFunction(boolean noIn) {
        Token s = la(0);
        FunctionExpressionContext c = new FunctionExpressionContext();
        ArrowFunctionContext arrow = new ArrowFunctionContext();
        // The async word goes into the arrow node, except when "=>" follows it directly, in which
        // case async is the parameter name.
        if (at("async") && !is(1, "=>")) {
            consume(arrow);
        }
        if (at("(")) {
            parameters(arrow);
        } else {
            add(arrow, identifier());
        }
        expect(arrow, "=>");
        if (at("{")) {
            functionBody(arrow);
        } else {
            // A concise body is parsed with the caller's noIn, so an arrow inside a for head does
            // not swallow the loop's "in".
            add(arrow, singleExpression(noIn));
        }
        add(c, close(arrow, s));
        return close(c, s);
    }
}
