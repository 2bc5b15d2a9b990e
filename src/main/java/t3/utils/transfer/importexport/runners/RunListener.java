package t3.utils.transfer.importexport.runners;

/**
 * Hears how a run of documents from a source into a sink goes.
 */
public interface RunListener {

    /** total: the documents to come, or -1 when not known. */
    void onStarted(long total);

    /**
     * done counts up from 1. total is the same value given to onStarted.
     */
    void onProgress(long done, long total);

    /**
     * done is the number of documents written. After a cancel it can be less than the total.
     */
    void onFinished(long done);

    void onFailed(Throwable error);
}
