package t3.utils.panels;

/** A panel (such as a shell editor) could not be built. */
public class PanelCreationException extends Exception {

    /**
     * A fixed version for serialization, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public PanelCreationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
