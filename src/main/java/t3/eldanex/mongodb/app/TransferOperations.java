/*
 * Copies data between connections for the application service. Collection copies go straight to
 * the import-export service. View copies are built here as one MongoDB create command, which runs
 * in the background while the ProgressTask reports its progress. Both return a Cancellable to the
 * caller.
 */
package t3.eldanex.mongodb.app;

import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.export.InsertionMode;
import t3.utils.importexport.ImportExportService;
import t3.utils.tasks.Cancellable;
import t3.utils.tasks.ProgressTask;

/**
 * The application service's copies: collections through the import/export service, views by
 * creating them on the target.
 */
public class TransferOperations implements AppService.Operations {

    private final ImportExportService transfers;

    public TransferOperations(ImportExportService transfers) {
        this.transfers = transfers;
    }

    public ImportExportService getImportService() {
        return transfers;
    }

    @Override
    public Cancellable copyCollection(Connection source, String sourceDatabase, String sourceCollection, ProgressTask task,
            Connection target, String targetDatabase, String targetCollection, InsertionMode insertionMode,
            boolean replaceTarget, boolean copyIndexes) {
        // replaceTarget wins over the caller's insertion mode: when it is true,
        // DROP_EXISTING_COLLECTION is passed whatever insertionMode says. When it is false,
        // insertionMode goes through unchanged.
        return transfers.copyCollection(source, sourceDatabase, sourceCollection, task, target, targetDatabase, targetCollection,
            replaceTarget ? InsertionMode.DROP_EXISTING_COLLECTION : insertionMode, false, copyIndexes);
    }

    @Override
    public Cancellable copyView(Document descriptor, ProgressTask task, Connection target, String targetDatabase, String viewName) {
        // The view keeps its source collection and pipeline from the descriptor. It is named by
        // viewName and not by any name inside the descriptor, so a copy can be renamed.
        Document create = new Document("create", viewName).append("viewOn", descriptor.getString("viewOn"))
            .append("pipeline", descriptor.get("pipeline"));
        // A collation is sent only when the descriptor has one, so a view without a collation is
        // created without a collation field.
        if (descriptor.containsKey("collation")) {
            create.append("collation", descriptor.get("collation"));
        }
        // The task is marked running before the command starts, so finish or fail in the
        // completion handler always comes after it.
        task.markRunning();
        CompletableFuture<Void> copy = CompletableFuture.runAsync(() -> target.getDatabase(targetDatabase).runCommand(create))
            .whenComplete((result, error) -> {
                if (error == null) {
                    task.finish();
                } else {
                    // runAsync wraps a failure in a CompletionException, so getCause passes the
                    // command's own exception to the task.
                    task.fail("Creating the view " + viewName + " failed", error.getCause());
                }
            });
        return () -> copy.cancel(true);
    }
}
