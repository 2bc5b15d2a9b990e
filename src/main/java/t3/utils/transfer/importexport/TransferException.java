package t3.utils.transfer.importexport;

/**
 * A failure while moving documents between a source and a sink.
 */
public class TransferException extends RuntimeException {

    /**
     * Unchecked, so methods can pass it on without declaring it. The cause carries the failure.
     */
    public TransferException(Throwable cause) {
        super(cause);
    }
}
