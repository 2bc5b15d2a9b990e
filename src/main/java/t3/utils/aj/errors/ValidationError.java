/*
 * Base for each reported problem: the model object it concerns, its severity and a message, all
 * fixed at construction; toString returns the message alone.
 */
package t3.utils.aj.errors;

public class ValidationError {

    private final Object source;
    private final Severity severity;
    private final String message;

    public Object getSource() {
        return source;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return this.message;
    }

    protected ValidationError(Object source, Severity severity, String message) {
        this.source = source;
        this.severity = severity;
        this.message = message;
    }

}
