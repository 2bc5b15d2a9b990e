package t3.utils.importexport;

import com.mongodb.client.MongoDatabase;

import t3.utils.transfer.importexport.runners.RunListener;

/**
 * The listener of a pass of a copy through a temporary collection: the first pass drops a
 * collection left by an earlier copy before it starts, the second drops the temporary collection
 * once it is read back.
 */
class TempCollectionListener extends ChainedListener {

    private final boolean firstPass;
    private final MongoDatabase database;
    private final String collection;

    TempCollectionListener(boolean firstPass, RunListener next, MongoDatabase database, String collection) {
        super(null, next);
        this.firstPass = firstPass;
        this.database = database;
        this.collection = collection;
    }

    @Override
    public void onStarted(long total) {
        if (firstPass) {
            // Dropped before the next listener hears of the start, so the copy writes into an
            // empty collection.
            database.getCollection(collection).drop();
        }
        super.onStarted(total);
    }

    @Override
    public void onFinished(long done) {
        if (!firstPass) {
            // Dropped before the next listener hears of the end, so the temporary collection is
            // gone by then.
            database.getCollection(collection).drop();
        }
        super.onFinished(done);
    }
}
