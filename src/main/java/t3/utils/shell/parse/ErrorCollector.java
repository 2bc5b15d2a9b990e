/*
 * Converts each syntax error reported by an ANTLR parser into a SyntaxProblem and appends it to a
 * list shared with the caller.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.editor.syntax.SyntaxProblem;

class ErrorCollector extends BaseErrorListener {
    final List /*<SyntaxProblem>*/ errors;

    ErrorCollector(List /*<SyntaxProblem>*/ errors) {
        this.errors = errors;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                            String msg, RecognitionException e) {
        // Symbols that are not tokens, and tokens with empty text, get width one.
        int length = 1;
        if (offendingSymbol instanceof Token) {
            length = Math.max(1, ((Token) offendingSymbol).getText().length());
        }

        SyntaxProblem newProblem = new SyntaxProblem(line - 1, charPositionInLine, length, msg);
        errors.add(newProblem);
    }

}
