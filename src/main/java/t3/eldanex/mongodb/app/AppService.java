package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.users.RoleCache;
import t3.eldanex.gui.validation.Validation;
import t3.utils.actions.ActionId;
import t3.utils.connman.ConnectAction;
import t3.utils.connman.ConnectProgressDialog;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ConnectionEditDialog;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.export.InsertionMode;
import t3.utils.importexport.ImportExportService;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.listeners.NodeChangeListener;
import t3.utils.tasks.Cancellable;
import t3.tasks.TaskScheduler;
import t3.utils.tasks.ProgressTask;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.ViewNode;

/**
 * The application service behind the main window: what its tree actions do on the server (copy,
 * drop, delete, create an index), telling the window's tree what changed.
 */
public class AppService {

    /** The running copies a copy task holds. */
    public interface Operations {

        /** Copies the documents (and with copyIndexes the indexes); replaceTarget drops the target first. */
        Cancellable copyCollection(Connection source, String sourceDatabase, String sourceCollection, ProgressTask task,
                Connection target, String targetDatabase, String targetCollection, InsertionMode insertionMode,
                boolean replaceTarget, boolean copyIndexes);

        /** Creates a view of the descriptor's definition (viewOn, pipeline) in the target database. */
        Cancellable copyView(Document descriptor, ProgressTask task, Connection target, String targetDatabase, String viewName);
    }

    private final Shell shell;
    private final NodeChangeListener tree;
    private final Operations operations;
    /**
     * The clipboard; cut tells whether its paste moves the items instead of copying them.
     */
    private List<?> copiedItems = List.of();
    private boolean cut;
    /** Pasted cut items (and cut databases) whose copies are still to be made: dropWhenCopied drops each. */
    private final List<Object> cutPasted = new ArrayList<>();
    private final RoleCache roleCache = new RoleCache();
    private final TaskScheduler taskScheduler = new TaskScheduler();

    public AppService(Shell shell, NodeChangeListener tree, Operations operations) {
        this.shell = shell;
        this.tree = tree;
        this.operations = operations;
        // Started here and stopped in shutdown.
        taskScheduler.start();
    }

    public Operations getOperations() {
        return operations;
    }

    private final t3.eldanex.gui.grid.GridSettingsScheduler gridSettingsScheduler = new t3.eldanex.gui.grid.GridSettingsScheduler();

    public t3.eldanex.gui.grid.GridSettingsScheduler getGridSettingsScheduler() {
        return gridSettingsScheduler;
    }

    /**
     * The method reference defers getImportService, and its cast, until a job runs.
     */
    private final ExportScheduler exportScheduler = new ExportScheduler(this::getImportService);
    private final MaskingScheduler maskingScheduler = new MaskingScheduler();

    public ExportScheduler getExportScheduler() {
        return exportScheduler;
    }

    public MaskingScheduler getMaskingScheduler() {
        return maskingScheduler;
    }

    /** The import and export runner the copies go through. */
    public ImportExportService getImportService() {
        // operations must be a TransferOperations; any other kind fails here with a
        // ClassCastException.
        return ((TransferOperations) operations).getImportService();
    }

    /** No update server exists: the check can't be made, and says so unless silent. */
    public void checkForUpdates(boolean silent) {
        if (!silent)
            MessageDialogs.showWarning(shell, "Check for Updates", "Could not check for updates: there is no update server.");
    }

    /** No quick connections are stored: none for any action. */
    public boolean hasQuickConnections(ActionId action) {
        return !getQuickConnections(action).isEmpty();
    }

    public List<ConnectionEntry> getQuickConnections(ActionId action) {
        // Always empty, so hasQuickConnections is always false.
        return List.of();
    }

    /** Opens the saved connection; a failure is shown when showErrors. */
    public Connection connect(ConnectionEntry entry, boolean showErrors, ConnectionSource source) {
        try {
            // Only a ConnectionException is caught; a failure returns null, which callers have to
            // check.
            return ConnectionManager.getInstance().open(entry);
        } catch (ConnectionException e) {
            if (showErrors)
                MessageDialogs.showException(shell, "Connect", e);
            return null;
        }
    }

    /** Opens the connection to one server of a replica set while the dialog is shown. */
    public Connection connect(ConnectionEntry entry, ConnectProgressDialog monitor, ServerAddress address, ConnectAction action) {
        monitor.open();
        // The dialog is closed in finally, also when connect throws; a failed connect returns null
        // after its error is shown.
        try {
            return connect(entry, true, ConnectionSource.QUICK_CONNECT);
        } finally {
            monitor.close();
        }
    }

    public RoleCache getRoleCache() {
        return roleCache;
    }

    /** Reads the index's definition in the background; the callback gets it, or null when it is gone. */
    public void loadIndex(Connection connection, String database, String collection, String indexName, Function<Document, ?> callback) {
        // The callback runs on the background thread itself, not through asyncExec, so it must not
        // touch widgets directly.
        background("Index " + indexName, () -> callback.apply(connection.getDatabase(database).getCollection(collection).listIndexes()
            .into(new ArrayList<>()).stream().filter(index -> indexName.equals(index.getString("name"))).findFirst().orElse(null)));
    }

    /** Reads the collection's validation in the background; the callback, on the UI thread, gets it or the error in it. */
    public void loadValidator(Connection connection, String database, String collection, Function<Validation, ?> callback) {
        background("Validator " + collection, () -> {
            Validation validation;
            try {
                validation = Validation.read(connection.getDatabase(database), collection);
            } catch (MongoException e) {
                // Only a MongoException becomes a Validation that holds the error.
                validation = new Validation(e);
            }
            // The lambda below needs an effectively final variable.
            Validation result = validation;
            shell.getDisplay().asyncExec(() -> callback.apply(result));
        });
    }

    /** Sets the collection's validation in the background; the callback, on the UI thread, gets the error or null. */
    public void saveValidator(Connection connection, String database, String collection, Validation validation, Consumer<Throwable> callback) {
        background("Validator " + collection, () -> {
            Throwable error = null;
            try {
                validation.write(connection.getDatabase(database), collection);
            } catch (MongoException e) {
                error = e;
            }
            Throwable result = error;
            shell.getDisplay().asyncExec(() -> callback.accept(result));
        });
    }

    /**
     * A daemon thread, so an unfinished read or write doesn't keep the JVM alive after the window
     * closes.
     */
    private static void background(String name, Runnable action) {
        Thread thread = new Thread(action, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void onTaskAdded(ProgressTask task) {
        Logger.info("Operation started: {}", task.getTitle());
    }

    /** Keeps the tree items for a later paste. */
    public void copyItems(List<?> items) {
        // The copy keeps later changes to the caller's list out of the clipboard.
        copiedItems = new ArrayList<>(items);
        cut = false;
        // A new copy or cut forgets earlier pasted cut items, so a copy registered after this
        // doesn't drop its source.
        cutPasted.clear();
    }

    /** Keeps the tree items for a later paste, which drops each once its copy ended successfully. */
    public void cutItems(List<?> items) {
        copyItems(items);
        // Set after copyItems, which resets cut.
        cut = true;
    }

    /** A paste of cut items empties the clipboard; the copies it starts drop their sources (dropWhenCopied). */
    public void pasted() {
        // A copied clipboard stays for further pastes; a cut one is moved to cutPasted, so a
        // second paste can't drop the sources again.
        if (cut) {
            cutPasted.addAll(copiedItems);
            copiedItems = List.of();
            cut = false;
        }
    }

    /**
     * The copy of a pasted cut collection or view (or of one in a pasted cut database): once the task ended successfully
     * the source is dropped as Drop does, not asked again (the user chose Cut), unless the copy went onto the source.
     */
    public void dropWhenCopied(SelectableNode source, ProgressTask task, DatabaseNode target, String targetName) {
        // The copy went onto its own source (same server, database and name); dropping would
        // delete the only copy.
        boolean onSource = target.getConnection().isSameServer(source.getConnection()) && target.getName().equals(source.getDatabaseName())
            && targetName.equals(source.getName());
        // remove consumes a single cut item, so only its first copy drops it, also when that copy
        // is onSource; an item of a cut database matches as long as the database stays in
        // cutPasted.
        if ((cutPasted.remove(source) || cutPasted.contains(source.getDatabase())) && !onSource) {
            task.whenDone(message -> {
                // Dropped on the UI thread, because drop updates the tree; drop asks no
                // confirmation.
                shell.getDisplay().asyncExec(() -> drop(List.of(source)));
                return null;
            });
        }
    }

    /**
     * A pasted cut database's copy ended successfully: once its items' drops (queued before this) left it without
     * collections, it is dropped as Drop Database does.
     */
    public void dropWhenCopied(DatabaseNode database, ProgressTask task) {
        if (cutPasted.contains(database)) {
            task.whenDone(message -> {
                shell.getDisplay().asyncExec(() -> {
                    // Removed only once the database's copy ended, so its collections' copies
                    // still match it until then.
                    cutPasted.remove(database);
                    try {
                        // Dropped only when empty: a collection whose drop failed, or that was not
                        // dropped, keeps the database.
                        if (database.getConnection().getDatabase(database.getName()).listCollectionNames().first() == null) {
                            database.getConnection().getDatabase(database.getName()).drop();
                            tree.removeDatabases(List.of(database));
                        }
                    } catch (MongoException e) {
                        tree.showDropDatabaseError(e);
                    }
                });
                return null;
            });
        }
    }

    public List<?> getCopiedItems() {
        return copiedItems;
    }

    /** The window is closing: every open connection is closed. */
    public void shutdown() {
        // Tasks stop before the connections close.
        taskScheduler.stop();
        ConnectionManager connections = ConnectionManager.getInstance();
        for (Connection connection : connections.getConnections()) {
            connections.disconnect(connection);
        }
    }

    /** Deletes every document of the collections, once confirmed. */
    public void removeItems(List<?> items) {
        // Only collections take part; views and other nodes are left out.
        List<CollectionNode> collections = items.stream().filter(i -> i instanceof CollectionNode).map(i -> (CollectionNode) i)
            .collect(Collectors.toList());
        // An empty selection returns without asking.
        if (collections.isEmpty() || !MessageDialogs.confirm(shell, "Remove Documents",
            "Remove all documents of " + names(collections) + "?\n\nThis operation cannot be undone.")) {
            return;
        }
        for (CollectionNode collection : collections) {
            try {
                // The empty filter matches every document; the collection and its indexes stay.
                collection.getConnection().getDatabase(collection.getDatabaseName()).getCollection(collection.getName())
                    .deleteMany(new Document());
                tree.refreshCollectionEditors(collection);
            } catch (MongoException e) {
                // A failure is shown and the loop goes on to the next collection.
                tree.showCollectionError(e);
            }
        }
    }

    /** Drops the collections and views, once confirmed. */
    public void dropItems(List<?> items) {
        List<SelectableNode> nodes = items.stream().filter(i -> i instanceof CollectionNode || i instanceof ViewNode)
            .map(i -> (SelectableNode) i).collect(Collectors.toList());
        if (nodes.isEmpty() || !MessageDialogs.confirm(shell, "Drop", "Drop " + names(nodes) + "?\n\nThis operation cannot be undone.")) {
            return;
        }
        drop(nodes);
    }

    private void drop(List<SelectableNode> nodes) {
        // Only the nodes that really dropped leave the tree; each failure shows its own error.
        List<SelectableNode> dropped = new ArrayList<>();
        for (SelectableNode node : nodes) {
            try {
                node.getConnection().getDatabase(node.getDatabaseName()).getCollection(node.getName()).drop();
                dropped.add(node);
            } catch (MongoException e) {
                tree.showCollectionError(e);
            }
        }
        tree.removeNodes(dropped);
    }

    /** The .files and .chunks collections of buckets the caller dropped leave the tree. */
    public void dropGridFsCollections(List<?> items) {
        // Every item has to be a SelectableNode, or the cast fails.
        tree.removeNodes(items.stream().map(i -> (SelectableNode) i).collect(Collectors.toList()));
    }

    public void deleteCollection(CollectionNode collection) {
        dropItems(List.of(collection));
    }

    public void deleteView(ViewNode view) {
        dropItems(List.of(view));
    }

    /** Drops the collections of the database the user picks, once confirmed. */
    public void dropCollection(DatabaseNode database) {
        CollectionPickerDialog picker = new CollectionPickerDialog(shell, database.getConnection(), database.getName(),
            "Drop Collections", "Select the collections to drop:", true);
        if (picker.open() == Window.OK) {
            // findCollection can give null for a name the tree lacks; dropItems drops such
            // entries, as null is no instance of either type.
            dropItems(picker.getSelectedCollections().stream().map(database::findCollection).collect(Collectors.toList()));
        }
    }

    /** Drops the selected databases, collections and views, each database once confirmed. */
    public void deleteNodes(List<?> nodes) {
        // Each database is confirmed on its own, before the one confirmation for the collections
        // and views; dropItems skips the databases.
        nodes.stream().filter(n -> n instanceof DatabaseNode).forEach(n -> dropDatabase((DatabaseNode) n));
        dropItems(nodes);
    }

    private void dropDatabase(DatabaseNode database) {
        if (!MessageDialogs.confirm(shell, "Drop Database", "Drop database " + database.getName() + " on\n"
            + database.getConnection().getDisplayName() + "?\n\nThis operation cannot be undone.")) {
            return;
        }
        try {
            database.getConnection().getDatabase(database.getName()).drop();
            tree.removeDatabases(List.of(database));
        } catch (MongoException e) {
            tree.showDropDatabaseError(e);
        }
    }

    /** Edits the saved connection the node stands for; the changes apply when it connects again. */
    public void editConnection(ConnectionNode node) {
        new ConnectionEditDialog(shell, ConnectionStore.getInstance(), node.getConnection().getConnectionEntry()).open();
    }

    /**
     * Creates an index on the database's collection: its keys, and the options' name (else one
     * made of the keys) and other index options.
     */
    public void createIndex(DatabaseNode database, String collectionName, boolean unique, boolean sparse, boolean background,
            Document keys, Document options, Document collation) {
        Document index = new Document("key", keys)
            .append("name", keys.entrySet().stream().map(e -> e.getKey() + "_" + e.getValue()).collect(Collectors.joining("_")));
        if (options != null) {
            // putAll comes after the default name, so a name in options replaces it.
            index.putAll(options);
        }
        // The flags are added after options and win over the same keys there; a false flag leaves
        // the value from options.
        if (unique) {
            index.append("unique", true);
        }
        if (sparse) {
            index.append("sparse", true);
        }
        if (background) {
            index.append("background", true);
        }
        if (collation != null) {
            index.append("collation", collation);
        }
        try {
            database.getConnection().getDatabase(database.getName())
                .runCommand(new Document("createIndexes", collectionName).append("indexes", List.of(index)));
        } catch (MongoException e) {
            MessageDialogs.showError(shell, "Create Index", e);
            return;
        }
        CollectionNode collection = database.findCollection(collectionName);
        // The new node is added only when the indexes are already loaded; otherwise it comes with
        // the next load of them.
        if (collection != null && collection.isIndexesLoaded()) {
            new IndexNode(index.getString("name"), collection);
        }
    }

    private static String names(List<? extends SelectableNode> nodes) {
        // E.g. "db.a, db.b".
        return nodes.stream().map(n -> n.getDatabaseName() + "." + n.getName()).collect(Collectors.joining(", "));
    }
}
