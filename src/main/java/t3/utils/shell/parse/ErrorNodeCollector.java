/*
 * Walks a parse tree and records each error node the parser inserted as a SyntaxProblem in a list
 * shared with the caller.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.editor.syntax.SyntaxProblem;
import t3.utils.parse.EmptyParseListener;

class ErrorNodeCollector extends EmptyParseListener {
    final List /*<SyntaxProblem>*/ errors;

    ErrorNodeCollector(List /*<SyntaxProblem>*/ errors) {
        this.errors = errors;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        Token token = node.getSymbol();
        int line = token.getLine();
        int positionInLine = token.getCharPositionInLine();
        int startIndex = token.getStartIndex();
        int stopIndex = token.getStopIndex();

        // Width is stop minus start plus one, so indices 4..6 give 3; tokens with negative or
        // inverted indices fall back to one.
        int tokenWidth = 1;
        if (startIndex >= 0 && stopIndex >= startIndex) {
            tokenWidth = stopIndex - startIndex + 1;
        }
        errors.add(new SyntaxProblem(line - 1, positionInLine, tokenWidth, node.getText()));
    }
}
