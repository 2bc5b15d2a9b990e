package t3.utils.typescript;

/**
 * The TypeScript engine could not start, or failed on a request.
 */
public class TypeScriptException extends Exception {

    /**
     * For failed checks and for error replies from node.
     */
    public TypeScriptException(String message) {
        super(message);
    }

    /**
     * For I/O failures, with the cause kept.
     */
    public TypeScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
