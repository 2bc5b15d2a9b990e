/*
 * Forwards each of the four run events unchanged to the listener it wraps; subclasses override an
 * event, do their own work, then call super so the chain continues.
 */
package t3.utils.importexport;

import t3.utils.transfer.importexport.runners.RunListener;

/**
 * Passes everything a run tells on to another listener.
 */
class ChainedListener implements RunListener {

    /**
     * Must not be null, since every event is passed to it.
     */
    private final RunListener next;

    ChainedListener(ImportExportService service, RunListener next) {
        this.next = next;
    }

    @Override
    public void onStarted(long total) {
        next.onStarted(total);
    }

    @Override
    public void onProgress(long done, long total) {
        next.onProgress(done, total);
    }

    @Override
    public void onFinished(long done) {
        next.onFinished(done);
    }

    @Override
    public void onFailed(Throwable error) {
        next.onFailed(error);
    }
}
