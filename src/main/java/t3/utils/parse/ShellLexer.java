/*
 * Turns script text into a list of ANTLR CommonTokens in one left-to-right pass, then wraps that
 * list in a ShellTokenSource. Each token type is the index of its spelling in SPELLINGS, so
 * punctuators, keywords, name-like words and strict-only words sit in contiguous ranges. The
 * static helpers typeOf, isName and isWord test those ranges by comparing numbers, and Identifier
 * and the literal types are numbered right after the table. The mode setters only store flags,
 * which lex reads when build runs, so set them before build. Line and column are counted by the
 * lexer itself and copied into each token, and the list ends with an EOF token.
 */
package t3.utils.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Pair;

import t3.utils.shell.grammar.parser.ShellTokenSource;

/**
 * Splits shell script text (JavaScript with the shell's helpers) into tokens for ShellParser.
 * Whitespace and comments go to the hidden channel. Token types follow the usual JavaScript
 * grammar numbering where the printer relies on them: 12 is ';' and 13 is ','.
 * <p>
 * Modes: javaGrammar reads every '/' as an operator, never as the start of a regular expression;
 * strict makes the words reserved in strict mode (implements, private, ...) keywords; errorTolerant
 * turns characters no token starts with into Unknown tokens for the parser to report, where
 * otherwise the lexer throws.
 */
public class ShellLexer {

    /**
     * These four types have no fixed spelling, which is why slots 1 to 4 of SPELLINGS are null;
     * slot 0 is null as well, so typeOf can use 0 to mean "no such spelling".
     */
    public static final int Comment = 1, WhiteSpace = 2, Unknown = 3, RegularExpressionLiteral = 4;

    /** Fixed spellings by token type; null for types without one. */
    private static final String[] SPELLINGS = {
            null, null, null, null, null, "[", "]", "(", ")", "{", null, "}", ";", ",",
            "=", "?", "?.", ":", "...", ".", "++", "--", "+", "-", "~", "!", "*", "/", "%", "**", "??", "#",
            ">>", "<<", ">>>", "<", ">", "<=", ">=", "==", "!=", "===", "!==", "&", "^", "|", "&&", "||",
            "*=", "/=", "%=", "+=", "-=", "<<=", ">>=", ">>>=", "&=", "^=", "|=", "**=", "&&=", "||=", "??=",
            "=>", "@",
            "null", "true", "false", "break", "do", "instanceof", "typeof", "case", "else", "new", "var",
            "catch", "finally", "return", "void", "continue", "for", "switch", "while", "debugger",
            "function", "this", "with", "default", "if", "throw", "delete", "in", "try", "class", "enum",
            "extends", "super", "const", "export", "import",
            // words that are names too
            "async", "await", "yield", "let", "static", "of", "as", "from", "get", "set",
            // reserved in strict mode only
            "implements", "interface", "package", "private", "protected", "public" };

    /**
     * Placed past the last table slot so they can never clash with a spelled type; with N
     * spellings, Identifier is N and TemplateStringLiteral is N + 3.
     */
    public static final int Identifier = SPELLINGS.length, StringLiteral = Identifier + 1,
            NumericLiteral = Identifier + 2, TemplateStringLiteral = Identifier + 3;

    private static final Map<String, Integer> TYPES = new HashMap<>();
    /**
     * Section boundaries: keywords and literal words run from FIRST_WORD up to FIRST_NAME_WORD,
     * words usable as names run up to FIRST_STRICT_WORD, and strict-only words run from there up
     * to Identifier.
     */
    private static final int FIRST_WORD, FIRST_NAME_WORD, FIRST_STRICT_WORD;
    /**
     * The spellings before the first keyword, tried in order by lex; words are never matched here
     * because they take the identifier path first.
     */
    private static final List<String> PUNCTUATORS = new ArrayList<>();

    static {
        for (int i = 0; i < SPELLINGS.length; i++) {
            if (SPELLINGS[i] != null) {
                TYPES.put(SPELLINGS[i], i);
            }
        }
        // These lookups unbox an Integer, so "null", "async" and "implements" must stay in
        // SPELLINGS or class initialisation fails with a NullPointerException.
        FIRST_WORD = TYPES.get("null");
        FIRST_NAME_WORD = TYPES.get("async");
        FIRST_STRICT_WORD = TYPES.get("implements");
        for (int i = 0; i < FIRST_WORD; i++) {
            if (SPELLINGS[i] != null) {
                PUNCTUATORS.add(SPELLINGS[i]);
            }
        }
        // longest first, so that ">>>=" wins over ">>" and ">"
        PUNCTUATORS.sort((a, b) -> b.length() - a.length());
    }

    private final String text;
    /**
     * All three flags default to false.
     */
    private boolean javaGrammar;
    private boolean errorTolerant;
    private boolean strict;

    public ShellLexer(String text) {
        this.text = text;
    }

    public ShellLexer javaGrammar(boolean javaGrammar) {
        this.javaGrammar = javaGrammar;
        return this;
    }

    public ShellLexer errorTolerant(boolean errorTolerant) {
        this.errorTolerant = errorTolerant;
        return this;
    }

    public ShellLexer setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    /**
     * Each call lexes the whole text again and returns a new token source over a fresh list.
     */
    public ShellTokenSource build() {
        return new ShellTokenSource(lex());
    }

    public TokenSource tokens() {
        return build();
    }

    /** The token type of a punctuator or keyword, or 0 for none. */
    public static int typeOf(String spelling) {
        // No spelling maps to slot 0, so 0 is unambiguous as "not found".
        return TYPES.getOrDefault(spelling, 0);
    }

    /** The fixed spelling of a token type, or "" for types without one. */
    static String spelling(int type) {
        // The range check makes Token.EOF (-1), Identifier and the literal types all give "",
        // which lets ShellParser look up operators without testing the type first.
        return type > 0 && type < SPELLINGS.length && SPELLINGS[type] != null ? SPELLINGS[type] : "";
    }

    /** Names, and the words that may stand as names (async, of, get...). */
    static boolean isName(int type) {
        // Example: "of" and "get" count as names, while "implements" does not; outside strict
        // mode, wordType has already turned it into Identifier anyway.
        return type == Identifier || (type >= FIRST_NAME_WORD && type < FIRST_STRICT_WORD);
    }

    /** Any word: names, keywords and literal words, as after a '.'. */
    static boolean isWord(int type) {
        // Covers keywords, literal words, name-like words and strict-only words, so obj.default
        // and obj.private are accepted after a '.'.
        return type == Identifier || (type >= FIRST_WORD && type < Identifier);
    }

    private List<Token> lex() {
        CharStream input = CharStreams.fromString(text);
        // The pair has no token source, only the char stream. Every token shares this stream,
        // which lets a token produce its text from its start and stop indices;
        // ShellParser.newlineAt reads the same stream to find line breaks between tokens.
        Pair<org.antlr.v4.runtime.TokenSource, CharStream> source = new Pair<>(null, input);
        List<Token> tokens = new ArrayList<>();
        int n = text.length();
        int i = 0;
        int line = 1;
        int column = 0;
        // Type of the last token on the default channel, starting at 0. At 0 regexAllowed finds a
        // null spelling and allows a regex, so a '/' at the very start of the script opens one.
        int previous = 0;
        while (i < n) {
            int start = i;
            char c = text.charAt(i);
            int type;
            // Character.isWhitespace does not cover U+FEFF, the byte order mark, so it is tested
            // separately here and again in the loop.
            if (Character.isWhitespace(c) || c == '\uFEFF') {
                while (i < n && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '\uFEFF')) {
                    i++;
                }
                type = WhiteSpace;
            } else if (text.startsWith("//", i)) {
                // The line break is left out, so it becomes part of the following whitespace
                // token, where the line counter sees it.
                while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
                    i++;
                }
                type = Comment;
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                type = end < 0 ? Unknown : Comment;
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                type = wordType(text.substring(start, i));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                i = number(i);
                type = NumericLiteral;
            } else if (c == '"' || c == '\'' || c == '`') {
                // quoted returns the negated end position when the string is unterminated.
                // Example: for "'ab" followed by a line break, with the quote at 0, it returns -3,
                // so i becomes 3 and the line break is lexed next as whitespace.
                int end = quoted(i, c);
                i = Math.abs(end);
                type = end < 0 ? Unknown : c == '`' ? TemplateStringLiteral : StringLiteral;
            } else if (c == '/' && !javaGrammar && regexAllowed(previous) && regex(i) > 0) {
                i = regex(i);
                type = RegularExpressionLiteral;
            } else {
                type = Unknown;
                for (String p : PUNCTUATORS) {
                    // Longest spellings come first, so the first match is the longest. The one
                    // exception skips "?." before a digit, so that "a?.5:b" lexes as '?' and then
                    // the number ".5", as in a conditional expression.
                    if (text.startsWith(p, i) && !(p.equals("?.") && i + 2 < n && Character.isDigit(text.charAt(i + 2)))) {
                        type = TYPES.get(p);
                        i += p.length();
                        break;
                    }
                }
                // An unmatched character still consumes one position, so the loop always advances.
                if (type == Unknown) {
                    i++;
                }
            }
            // The message follows ANTLR's token recognition error format and gives the token's
            // starting line and column.
            if (type == Unknown && !errorTolerant) {
                throw new IllegalArgumentException(
                        "token recognition error at " + line + ":" + column + ": '" + text.substring(start, i) + "'");
            }
            boolean hidden = type == WhiteSpace || type == Comment;
            // ANTLR stop indices are inclusive, hence i - 1.
            CommonToken token = new CommonToken(source, type, hidden ? Token.HIDDEN_CHANNEL : Token.DEFAULT_CHANNEL, start, i - 1);
            token.setLine(line);
            token.setCharPositionInLine(column);
            tokens.add(token);
            // Hidden tokens do not update previous, so a comment between an operand and '/' does
            // not change the regex decision.
            if (!hidden) {
                previous = type;
            }
            // Only '\n' starts a new line; a '\r' counts as one more column, so text with "\r\n"
            // still counts one line per break.
            for (int j = start; j < i; j++) {
                if (text.charAt(j) == '\n') {
                    line++;
                    column = 0;
                } else {
                    column++;
                }
            }
        }
        // EOF is an empty token at the end of the text (start n, stop n - 1), placed at the final
        // line and column.
        CommonToken eof = new CommonToken(source, Token.EOF, Token.DEFAULT_CHANNEL, n, n - 1);
        eof.setLine(line);
        eof.setCharPositionInLine(column);
        tokens.add(eof);
        return tokens;
    }

    /**
     * A word that is no spelling at all gets 0 from typeOf and so is below FIRST_WORD; strict-only
     * words become Identifier unless strict is set. Name-like words such as "async" keep their own
     * type, and isName still treats them as names.
     */
    private int wordType(String word) {
        int type = typeOf(word);
        if (type < FIRST_WORD || (type >= FIRST_STRICT_WORD && !strict)) {
            return Identifier;
        }
        return type;
    }

    /**
     * Prefixed forms (0x, 0o, 0b) take every following letter, digit or underscore without
     * checking them. Decimal forms take a fraction after any '.', so "1.toString" lexes as "1."
     * and then a name. An exponent is taken only when a digit follows, so "1e" stops before the
     * 'e'. A trailing 'n' (BigInt) is included.
     */
    private int number(int i) {
        int n = text.length();
        if (text.charAt(i) == '0' && i + 1 < n && "xXoObB".indexOf(text.charAt(i + 1)) >= 0) {
            i += 2;
            while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                i++;
            }
            return i;
        }
        i = digits(i);
        if (i < n && text.charAt(i) == '.') {
            i = digits(i + 1);
        }
        if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                j++;
            }
            if (j < n && Character.isDigit(text.charAt(j))) {
                i = digits(j);
            }
        }
        return i < n && text.charAt(i) == 'n' ? i + 1 : i;
    }

    /**
     * Underscores are taken anywhere among the digits, as numeric separators.
     */
    private int digits(int i) {
        while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '_')) {
            i++;
        }
        return i;
    }

    /** The end of a quoted string or template, or minus its end when it is unterminated. */
    private int quoted(int i, char quote) {
        int n = text.length();
        int depth = 0;
        for (i++; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
            } else if (quote != '`' && (c == '\n' || c == '\r')) {
                return -i;
            } else if (quote == '`' && text.startsWith("${", i)) {
                depth++;
                i++;
            } else if (quote == '`' && c == '}' && depth > 0) {
                depth--;
            } else if (c == quote && depth == 0) {
                return i + 1;
            }
        }
        return -n;
    }

    /** The end of the regular expression literal at i, or 0 when none ends on this line. */
    private int regex(int i) {
        int n = text.length();
        boolean inClass = false;
        for (i++; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                return 0;
            } else if (c == '\\') {
                i++;
            } else if (c == '[') {
                inClass = true;
            } else if (c == ']') {
                inClass = false;
            } else if (c == '/' && !inClass) {
                i++;
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                return i;
            }
        }
        return 0;
    }

    /** A '/' starts a regular expression unless it follows an operand. */
    private static boolean regexAllowed(int previous) {
        if (previous == Identifier || previous == NumericLiteral || previous == StringLiteral
                || previous == TemplateStringLiteral || previous == RegularExpressionLiteral || isName(previous)) {
            return false;
        }
        // Types past the table never reach this line, since they are all handled above.
        String spelling = previous < SPELLINGS.length ? SPELLINGS[previous] : null;
        return spelling == null || !(spelling.equals(")") || spelling.equals("]") || spelling.equals("}")
                || spelling.equals("++") || spelling.equals("--") || spelling.equals("this")
                || spelling.equals("super") || spelling.equals("null") || spelling.equals("true")
                || spelling.equals("false"));
    }
}
