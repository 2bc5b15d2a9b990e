package t3.utils;

/**
 * Turns an exception into a message for the user.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    /**
     * The prefix followed by the message of the deepest cause that has one, or its class name.
     */
    public static String toMessage(String prefix, Throwable error) {
        String message = null;
        // A deeper message overwrites a shallower one, so a wrapper's "load failed" over a cause's
        // "disk full" gives "disk full".
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t.getMessage() != null && !t.getMessage().isBlank()) {
                message = t.getMessage();
            } else if (message == null) {
                // A class name is used only while no message has been found yet.
                message = t.getClass().getSimpleName();
            }
            // Stops a cause that points to itself.
            if (t.getCause() == t) {
                break;
            }
        }
        // A null prefix counts as empty; a null error leaves just the prefix.
        return (prefix == null ? "" : prefix) + (message == null ? "" : message);
    }
}
