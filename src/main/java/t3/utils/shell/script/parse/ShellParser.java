package t3.utils.shell.script.parse;

import org.antlr.v4.runtime.CommonTokenStream;

import t3.utils.parse.TokenSource;

/**
 * The shell script parser over a token source, as the printer uses it: parse() then program().
 */
public class ShellParser extends t3.utils.parse.ShellParser {

    public ShellParser(TokenSource tokens) {
        // The base parser reads from a token stream, so the token source is buffered here.
        super(new CommonTokenStream(tokens));
    }

    /** This parser, ready to give the tree through program(). */
    public ShellParser parse() {
        // Nothing is parsed here; the tree is built when program() is called.
        return this;
    }
}
