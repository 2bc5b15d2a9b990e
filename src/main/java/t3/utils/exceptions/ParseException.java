package t3.utils.exceptions;

/**
 * Text that could not be parsed, with the position of the fault.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Kept beside the message so callers can point at where parsing failed.
     */
    private final int position;

    public ParseException(String message, int position) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
