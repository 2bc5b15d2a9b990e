/*
 * Checks ParsedCommand.parse: a script is split into statements whose start and end offsets cut
 * their exact text, and syntax problems are collected without dropping any statement.
 */
package t3.utils.shell.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.utils.editor.syntax.SyntaxProblem;

class ParsedCommandTest {

    @Test
    void scriptIsSplitIntoStatementsWithItsSyntaxProblems() {
        String script = "use test\ndb.c.find({a: 1}); print('x')\nx = (1 + ;\nfunction f() { return 2 }";

        ParsedCommand command = ParsedCommand.parse(script, true);

        // Two statements on one line are split at the space, with the semicolon kept by the first;
        // the shell helper use test counts as a statement.
        List<String> statements = ((List<Statement>) command.getStatements()).stream()
                .map(s -> script.substring(s.getStartOffset(), s.getEndOffset())).collect(Collectors.toList());
        assertEquals(List.of("use test", "db.c.find({a: 1});", "print('x')", "x = (1 + ;", "function f() { return 2 }"),
                statements);
        List<SyntaxProblem> problems = command.getSyntaxProblems();
        assertEquals("missing expression at ';'", problems.get(0).getMessage());
        assertEquals(List.of(2), problems.stream().map(SyntaxProblem::getLine).distinct().collect(Collectors.toList()));
    }
}
