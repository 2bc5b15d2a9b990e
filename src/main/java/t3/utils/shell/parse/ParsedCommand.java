/*
 * Parses shell input text into an ANTLR tree, a token stream, a list of syntax problems and the
 * top-level statements, and finds which statement lies at a text offset. parse may call
 * parseInternal a second time in the other lexer mode. parseInternal lexes and parses the text,
 * gathers errors from the error listener and from error nodes into one list, and then collects the
 * statements. The constructor derives the find/aggregate query statements once, so later changes
 * to the statement list are not reflected in them.
 */
package t3.utils.shell.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.editor.syntax.StatementList;
import t3.utils.parse.ProgramContext;
import t3.utils.parse.ShellLexer;
import t3.utils.parse.ShellParser;
import t3.utils.shell.grammar.parser.ShellTokenSource;

public class ParsedCommand extends StatementList {

    /**
     * Of these constants, isSpecialCommand tests only CLS, T3EDIT and T3RUN; CLS must match
     * exactly and the other two match as prefixes.
     */
    public static final String CLS = "cls";
    public static final String T3RUN = "t3run";
    public static final String T3EDIT = "t3edit";
    public static final String MANATEE = "manatee";
    public static final String INTELLISHELL = "intellishell";

    private final String                   text;
    private final ProgramContext           tree;
    private final CommonTokenStream        tokens;
    private final List /*<Statement>*/     statements;
    private final List /*<Statement>*/     queryStatements;

    /**
     * Used for special commands: tree and tokens are null, and the problem and statement lists are
     * empty.
     */
    public ParsedCommand(String text) {
        this(text, Collections.emptyList() /*<SyntaxProblem>*/,
                null, null, Collections.emptyList() /*<Statement>*/);
    }

    public ParsedCommand(String text, List /*<SyntaxProblem>*/ syntaxProblems, ProgramContext tree, CommonTokenStream tokens,
            List /*<Statement>*/ statements) {
        super(syntaxProblems);
        this.text = text;
        this.tree = tree;
        this.tokens = tokens;
        this.statements = statements;
        // Filtered once here, keeping source order; a statement counts as a query when
        // QueryAnalyzer finds a find or aggregate call on db.
        queryStatements = ((List<Statement>) statements).stream()
                .filter(s -> QueryAnalyzer.isQueryStatement(s.getStatement())).collect(Collectors.toList());
    }

    public String getText() {
        return text;
    }

    public ProgramContext getTree() {
        return tree;
    }

    public CommonTokenStream getTokens() {
        return tokens;
    }

    public static boolean isSpecialCommand(String text) {
        return (text.equals(CLS) || text.startsWith(T3EDIT) || text.startsWith(T3RUN));
    }

    public static boolean isHelpCommand(String text) {
        // Text that spans several lines after trimming is never a help command; the keyword tests
        // run on the untrimmed text, so leading whitespace makes them fail.
        if (text.trim().split("\\n").length > 1) {
            return false;
        }
        return (text.equals("help") || text.startsWith("help ")
                || text.equals("show") || text.startsWith("show ")
                || text.equals("use") || text.startsWith("use ")
                || text.startsWith("edit "));
    }

    public static ParsedCommand parse(String text, boolean specialCommands) {
        // Trailing whitespace is stripped before both attempts; on a tie the first,
        // non-Java-grammar result is kept.
        ParsedCommand command = parseInternal(text.stripTrailing(), false, specialCommands);
        List /*<SyntaxProblem>*/ syntaxProblems = command.getSyntaxProblems();
        if (!syntaxProblems.isEmpty()) {
            // retry with the other lexer mode and keep the result with fewer syntax problems
            ParsedCommand retried = parseInternal(text.stripTrailing(), true, specialCommands);
            List /*<SyntaxProblem>*/ retriedProblems = retried.getSyntaxProblems();
            if (syntaxProblems.size() > retriedProblems.size()) {
                command = retried;
            }
        }
        return command;
    }

    public static ParsedCommand parseInternal(String text, boolean javaGrammar, boolean specialCommands) {
        // Special commands skip parsing entirely and yield an empty ParsedCommand.
        if (specialCommands && isSpecialCommand(text)) {
            return new ParsedCommand(text);
        }

        ShellLexer lexer = new ShellLexer(text);
        ShellTokenSource tokenSource = lexer.javaGrammar(javaGrammar).errorTolerant(true).build();

        CommonTokenStream tokenStream = new CommonTokenStream(tokenSource);
        ShellParser parser = new ShellParser(tokenStream);

        List /*<SyntaxProblem>*/ syntaxProblems = new ArrayList();
        // Listener errors and the error nodes found by the walk below go into the same list,
        // listener errors first.
        parser.addErrorListener(new ErrorCollector(syntaxProblems));
        ProgramContext result = parser.program();
        ParseTreeWalker.DEFAULT.walk(new ErrorNodeCollector(syntaxProblems), result);
        List /*<Statement>*/ statements = QueryAnalyzer.collectStatements(result);
        return new ParsedCommand(text, syntaxProblems, result, tokenStream, statements);
    }

    public List /*<Statement>*/ getStatements() {
        return statements;
    }

    public Statement statementAt(int offset) {
        return findStatementAt(statements, offset);
    }

    public Statement queryStatementAt(int offset) {
        return findStatementAt(queryStatements, offset);
    }

    // returns the last statement whose range contains the offset
    private Statement findStatementAt(List /*<Statement>*/ statements, int offset) {
        Statement result = null;
        for (Statement s : (List<Statement>) statements) {
            int start = s.getStartOffset();
            int end = s.getEndOffset();
            // Both ends are inclusive and the end offset is one past the last character, so with
            // statements at 0..10 and 10..20, offset 10 returns the second one.
            if (start <= offset && end >= offset) {
                result = s;
            }
        }
        return result;
    }

}
