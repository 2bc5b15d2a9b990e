package t3.utils.shell.grammar.parser;

import java.util.List;

import org.antlr.v4.runtime.ListTokenSource;
import org.antlr.v4.runtime.Token;

import t3.utils.parse.TokenSource;

/**
 * The tokens ShellLexer read from a script, hidden ones included, ending with EOF.
 */
public class ShellTokenSource extends ListTokenSource implements TokenSource {

    /**
     * Tokens are served in list order; hidden-channel tokens stay in and are filtered by the token
     * stream.
     */
    public ShellTokenSource(List<? extends Token> tokens) {
        super(tokens);
    }
}
