/*
 * Unchecked exception for failures to set up or launch an external tool, so callers need not
 * declare it.
 */
package app.tool;

public class ToolException extends RuntimeException {

    public ToolException(String message) {
        super(message);
    }

    public ToolException(String message, Throwable t) {
        super(message, t);
    }

    public ToolException(Throwable t) {
        super(t);
    }

}
