package t3.utils.editor.syntax;

import java.util.List;

/**
 * The result of parsing an editor's text: its statements (in the subclasses) and its syntax
 * problems.
 */
public class StatementList {

    /**
     * A raw list whose items are SyntaxProblem, so readers cast each one; it is kept as passed,
     * not copied.
     */
    private final List /*<SyntaxProblem>*/ syntaxProblems;

    public StatementList(List /*<SyntaxProblem>*/ syntaxProblems) {
        this.syntaxProblems = syntaxProblems;
    }

    public List /*<SyntaxProblem>*/ getSyntaxProblems() {
        return syntaxProblems;
    }
}
