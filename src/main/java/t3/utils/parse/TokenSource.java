package t3.utils.parse;

/**
 * The tokens of a shell script, as ShellLexer gives them.
 */
public interface TokenSource extends org.antlr.v4.runtime.TokenSource {
}
