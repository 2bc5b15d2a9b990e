package t3.utils.ssh;

/**
 * An SSH tunnel could not be opened.
 */
public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }

    /**
     * SshTunnelFactory wraps the JSch exception here as the cause.
     */
    public SshException(String message, Throwable cause) {
        super(message, cause);
    }

}
