package t3.utils.parse;

/**
 * Text that does not parse as what was expected.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
