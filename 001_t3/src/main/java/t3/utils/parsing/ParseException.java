package t3.utils.parsing;

/**
 * Text could not be parsed; the offset tells where.
 */
public class ParseException extends Exception {

    private final int offset;

    public ParseException(String message, int offset) {
        super(message + " at offset " + offset);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
