package app.eldanex.gui;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.gridfs.GridFsTab;
import t3.eldanex.mongodb.app.AppService;
import t3.utils.CancelledException;
import t3.utils.PromptUtils;
import t3.utils.TextUtils2;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewInfo;
import t3.utils.export.CopyDatabaseDialog;
import t3.utils.export.CopyMode;
import t3.utils.export.DuplicatePolicy;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.index.transfer.importer.IndexImporter;
import t3.utils.index.transfer.importer.IndexWriter;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateObserver;
import t3.utils.tasks.ProgressMode;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SpecialCollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.ui.UiUtils;
import t3.utils.ui.tabs.TabArea;

/**
 * GUI actions on the navigator selection: opening tabs and copying or dropping databases,
 * collections, views, buckets and indexes.
 */
public final class AppContext implements StateObserver {

  final Shell shell;

  AppService appService;

  TaskExecutor progressService;

  TabArea tabFolder;

  private WindowState navigator = null;

  /**
   * Asks for an initial page size and opens a collection view with it.
   */
  CollectionTab openCollectionView2(Connection conn, String dbName, String collName) {
    // The connection's page size takes precedence; the global setting is used only when there is
    // no connection.
    int defaultPageSize;
    if (conn != null) {
      defaultPageSize = conn.getConfig().getPageSize();
    } else {
      defaultPageSize = AppSettings.getInstance().getPageSize();
    }
    InputDialog dd = new InputDialog(getShell(),
            "Collection View Page Size", "Initial Page Size:",
            String.valueOf(defaultPageSize), new CollectionPageSizeValidator(this));
    if (dd.open() != Window.OK) {
      return null;
    }
    // A null return means no tab was opened; callers must allow for it.
    int pageSize;
    try {
      pageSize = Integer.parseInt(dd.getValue());
      // Zero, negative or non-numeric input also returns null, even though the validator is set on
      // the dialog.
      if (pageSize <= 0) {
        return null;
      }
    } catch (NumberFormatException ex) {
      return null;
    }

    UsageLogger.INSTANCE.logOpenedCollectionViewCustomPageSize();

    CollectionTab newCollTab = openDocumentScreen(dbName, collName, conn);

    // The page size is stored on the tab before the first page is loaded from position 0.
    newCollTab.setPageSize(pageSize);

    newCollTab.loadPage(pageSize, 0, false);

    return newCollTab;
  }

  ViewTab openViewTab(Connection conn, String dbName, ViewInfo kNode) {
    int defaultPageSize;
    if (conn != null) {
      defaultPageSize = conn.getConfig().getPageSize();
    } else {
      defaultPageSize = AppSettings.getInstance().getPageSize();
    }
    InputDialog dd = new InputDialog(getShell(),
      "View Tab Page Size", "Initial Page Size:",
      String.valueOf(defaultPageSize), new ViewPageSizeValidator(this));
    if (dd.open() != Window.OK) {
      return null;
    }
    int pageSize;
    try {
      pageSize = Integer.parseInt(dd.getValue());
      if (pageSize <= 0) {
        return null;
      }
    } catch (NumberFormatException ex) {
      return null;
    }

    UsageLogger.INSTANCE.logOpenedViewView();

    ViewTab newViewTab = createViewTab(tabFolder, dbName, kNode, conn);

    newViewTab.setPageSize(pageSize);

    newViewTab.loadPage(pageSize, 0, false);

    return newViewTab;
  }

  /**
   * Create a new GridFS browser tab for the selected bucket.
   *
   * @param conn Connection.
   * @param dbName Database name.
   * @param bucketName GridFS bucket name
   */
  void openGridFsTab(Connection conn, String dbName, String bucketName) {
    UsageLogger.INSTANCE.logOpenedGridFsTab();

    GridFsTab newTab = openTab(dbName, bucketName, conn);

    newTab.setDatabaseName(dbName);
    newTab.setBucketName(bucketName);

    newTab.createContents();
    newTab.activate();
  }

  void copySelectedItems() {
    List<?> selectedItems = navigator.getSelectedItemsToCopy();
    if (DatabaseNode.hasInvalidSelection(selectedItems)) {
      return;
    }

    appService.copyItems(selectedItems);
  }

  void removeSelectedItems() {
    final List<?> selectedItems = navigator.getSelectedCollections();
    appService.removeItems(selectedItems);
  }

  void dropSelected() {
    // When both selections are active, only views are dropped.
    if (navigator.getViewSelection().active) {
      dropViews();
    } else if (navigator.getCollectionSelection().active) {
      dropCollections();
    }
  }

  void dropCollections() {
    final List<?> selectedItems = navigator.getSelectedCollections();
    appService.dropItems(selectedItems);
  }

  void dropViews() {
    final List<?> viewItems = navigator.getSelectedViews();
    appService.dropItems(viewItems);

  }

  void dropBuckets() {
    final List<Object> selectedItems = new ArrayList<>();
    final List<GridFsBucketNode> bucketNodes = navigator.getSelectedBuckets();
    for (GridFsBucketNode node: bucketNodes) {
      DatabaseNode dbNode = node.getDatabaseNode();
      // A bucket without a database node adds no collection nodes, but it is still dropped below.
      if (dbNode == null) {
        continue;
      }

      CollectionNode filesNode
              = dbNode.findCollection(node.getName() + ".files");

      CollectionNode chunksNode
              = dbNode.findCollection(node.getName() + ".chunks");

      if (filesNode != null) {
        selectedItems.add(filesNode);
      }
      if (chunksNode != null) {
        selectedItems.add(chunksNode);
      }
    }

    if (bucketNodes.isEmpty()) {
      return;
    }

    // The dialog shows the first bucket's connection, but each bucket is dropped on its own
    // connection below.
    Connection conn = bucketNodes.get(0).getConnection();
    if (conn == null) {
      return;
    }

    int choice;

    if (bucketNodes.size() == 1) {
      choice = MessageDialogs.open(getShell(),
        "Drop Bucket",
        "Drop bucket\n" + bucketNodes.get(0).getDatabaseName() + "." + bucketNodes.get(0).getName() + "\n"
        + "on\n" + conn.getDisplayName() + " ?\n\nThis operation cannot be undone.",
        3,
        new String[] {"&Drop Bucket", "&Cancel"}, 0);
    } else {
      choice = MessageDialogs.open(getShell(),
        "Drop Buckets",
        "Drop " + bucketNodes.size() + " buckets\n"
        + "on\n" + conn.getDisplayName() + " ?\n\nThis operation cannot be undone.",
        3,
        new String[] {"&Drop Buckets", "&Cancel"}, 0);
    }

    // Anything but the first button, including closing the dialog, leaves everything in place.
    if (choice != 0) {
      return;
    }

    // Buckets are dropped on the server first; the collected .files and .chunks nodes are then
    // handed to dropGridFsCollections.
    bucketNodes.forEach(b -> b.getConnection().dropGridFsBucket(
      b.getDatabaseName(), b.getName()
    ));

    appService.dropGridFsCollections(selectedItems);
  }

  void deleteSelectedFile() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    // Only the first selected item is used; read-only collections are left alone.
    TreeItem item = items[0];
    Object itemData = item.getData();
    if (itemData instanceof CollectionNode) {
      if (((CollectionNode) itemData).isReadOnly()) {
        return;
      }

      appService.deleteCollection((CollectionNode) itemData);
    }
  }

  void deleteSelectedEntry() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    TreeItem item = items[0];
    Object itemData = item.getData();
    // Only a view node is deleted here; other node types are ignored.
    if (itemData instanceof ViewNode) {
      if (((ViewNode) itemData).isReadOnly()) {
        return;
      }

      appService.deleteView((ViewNode) itemData);
    }
  }

  void copyDatabases(final ConnectionNode parent,
                     final List<DatabaseNode> databases) {
    if (parent == null || databases == null || databases.isEmpty()) {
      return;
    }
    // One empty database blocks the whole request; no database is copied.
    List<DatabaseNode> empty = databases.stream().filter(d -> d.isEmpty()).collect(Collectors.toList());
    if (!empty.isEmpty()) {
      showEmptyDatabasesWarning(empty);
      return;
    }

    boolean targetDisconnected = !parent.getConnection().isConnected();
    boolean sourceDisconnected = databases.stream().anyMatch(db -> !db.getConnection().isConnected());

    if (targetDisconnected || sourceDisconnected) {
      // When both sides are offline, the message names only the target.
      String offlineServer = targetDisconnected ? "target" : "source";

      MessageDialogs.showError(shell, "Copy Database",
        "Failed to read from " + offlineServer + " server.");

      getView().getController().refreshAll();

    } else {
      // Names from all source connections go into one set, so a database name passes if any source
      // server still lists it.
      Set<String> copiedDatabases = databases.stream()
        .map(db -> db.getConnection().fetchDatabaseNames(true))
        .flatMap(List::stream)
        .collect(Collectors.toSet());

      List<DatabaseNode> notFound = databases.stream()
        .filter(node -> !copiedDatabases.contains(node.getName()))
        .collect(Collectors.toList());

      if (!notFound.isEmpty()) {
        String notFoundDbsString = notFound.stream()
          .map(DatabaseNode::getName)
          .collect(Collectors.joining(", ", "[", "]"));

        MessageDialogs.showError(shell, "Copy Database", "Database(s) not found on the source server:\n" + notFoundDbsString);
        return;
      }

      try {
        Map<CopyTarget, DatabaseNode> targets = mapCopyTargets(databases, parent.getConnection());

        for (var target : targets.entrySet()) {
          CopyTarget currentTarget = target.getKey();
          DatabaseNode database = target.getValue();
          String destDesc = parent.getConnection().getConfig().getName();
          String sourceDesc = target.getValue().getConnection().getConfig().getName();
          // Only a supplier is passed here; createCopyProgress is not called at this point.
          CopyProgress copyCompleteListener = new CopyProgress(
            () -> createCopyProgress(target, destDesc, sourceDesc));
          if (currentTarget.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
            createDatabaseCopy(parent, currentTarget, database, copyCompleteListener);
          } else if (currentTarget.getCopyMode() == CopyMode.REPLACE_TARGET) {
            replaceDatabase(parent, currentTarget, database, copyCompleteListener);
          } else if (currentTarget.getCopyMode() == CopyMode.APPEND) {
            // APPEND copies into the existing target node with the same name, so that node must be
            // present under parent.
            copyCollections(database, parent.getDatabaseNode(database.getName()), copyCompleteListener);
          } else {
            throw new Exception("Not supported CopyMode: " + currentTarget.getCopyMode().toLongDescription());
          }
        }
      } catch (CancelledException e) {
        // User cancelled
      } catch (Exception e) {
        MessageDialogs.showError(shell, "Process failed.", e);
      }
    }
  }

  private void replaceDatabase(ConnectionNode parent, CopyTarget currentTarget, DatabaseNode database,
                               CopyProgress copyCompleteListener) throws Exception {
    String dbName = database.getName();
    // The list is captured before the drop so the stale tree node can still be removed once the
    // server no longer lists the database.
    var targetDatabase = Arrays.asList(parent.getDatabaseNode(dbName));
    // The drop runs on a pool thread and join() blocks here; success is judged by re-fetching the
    // server's database names rather than trusting drop() alone.
    boolean targetDeleted = CompletableFuture.runAsync(() -> parent.getConnection().getDatabase(dbName).drop())
      .thenApply((x) -> !parent.getConnection().fetchDatabaseNames(true).contains(dbName))
      .join();
    if (targetDeleted) {
      CompletableFuture.runAsync(() -> UiUtils.runOnUiThread(() -> removeDatabases(targetDatabase)))
        .join();

      String targetDatabaseName = resolveDatabaseName(parent.getConnection(), currentTarget.getTargetName());
      copyCollections(database, new DatabaseNode(targetDatabaseName,
        parent), copyCompleteListener);
    } else {
      // Any thrown exception ends the loop in copyDatabases, so targets earlier in the map may
      // already have been copied while later ones are not.
      throw new Exception("The target database wasn't deleted.");
    }
  }

  private void createDatabaseCopy(ConnectionNode parent, CopyTarget currentTarget, DatabaseNode database,
                                  CopyProgress copyCompleteListener) throws Exception {
    String targetDatabaseName = resolveDatabaseName(parent.getConnection(), currentTarget.getTargetName());
    copyCollections(database, new DatabaseNode(targetDatabaseName,
      parent), copyCompleteListener);
  }

  private void showEmptyDatabasesWarning(List<DatabaseNode> empty) {
    // For example, empty databases a and b give "[a]\n[b]" with the verb " are".
    String dbNames = empty.stream().map(DatabaseNode::getName).collect(Collectors.joining("]\n[", "[", "]"));
    String verbSuffix = empty.size() == 1 ? " is" : " are";
    String nounSuffix = TextUtils2.nounForm("database", empty.size() == 1);
    MessageDialogs.showWarning(shell, "Copy/Paste operation",
      "Operation can't be executed, as "
        + nounSuffix
        + verbSuffix
        + " empty: \n"
        + dbNames);
  }

  private ProgressTask createCopyProgress(Map.Entry<CopyTarget, DatabaseNode> target, String destDesc, String sourceDesc) {
    var currentTarget = target.getKey();
    var database = target.getValue();
    var copyTask = progressService.newTaskBuilder().title("Copy Database")
      .progressMode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
      .description(String.format("Source DB: %s@%s", database.getName(), sourceDesc),
        String.format("Target DB: %s@%s", currentTarget.getTargetName(), destDesc))
      .start();
    // Total work is one unit per collection and view, e.g. 5 collections and 2 views give 0 of 7,
    // counted as finished child tasks.
    copyTask.setProgress(0L, database.getCollections().size() + database.getViews().size());
    return copyTask;
  }

  private String resolveDatabaseName(Connection srcConn, String targetDatabase) throws Exception {
    if(srcConn == null || targetDatabase == null)
      throw new IllegalArgumentException();
    if (srcConn == null || !srcConn.isConnected()) {
      throw new Exception("Currently not connected");
    }

    // The driver's getDatabase does not create anything on the server; MongoDB creates a database
    // only on first write.
    MongoDatabase database = CompletableFuture.supplyAsync(() -> srcConn.getDatabase(targetDatabase))
            .join();

    return database.getName();
  }

  private Map<CopyTarget, DatabaseNode> mapCopyTargets(List<DatabaseNode> databases, Connection targetConnection)
          throws CancelledException {
    boolean multiple = databases.size() > 1;
    boolean rememberLast = false;
    boolean includeSystemDBs = true;
    Map<CopyTarget, DatabaseNode> result = new HashMap<>();
    List<String> existingDatabases = targetConnection.fetchDatabaseNames(includeSystemDBs);
    CopyTarget lastTarget = null;
    for (DatabaseNode database: databases) {
      if (existingDatabases.contains(database.getName())) {
        // Once "apply to all" is chosen, later conflicting databases reuse that copy mode without
        // prompting but keep their own source name as the target name.
        if (rememberLast && lastTarget != null) {
          result.put( new CopyTarget(this, database.getName(), lastTarget.getCopyMode(), lastTarget.isApplyToAll()), database);
          continue;
        }
        // Names already picked in this run are passed to the validator, so two new copies cannot
        // be given the same target name.
        var names = result.keySet().stream().map(CopyTarget::getTargetName).collect(Collectors.toSet());
        Optional<CopyTarget> currentTarget = promptCopyTarget(targetConnection,
          database.getName(), database.getConnection(), multiple, names);
        if (currentTarget.isPresent()) {
          rememberLast = currentTarget.get().isApplyToAll();
          lastTarget = currentTarget.get();
          result.put(currentTarget.get(), database);
        }
      }
      else {
        // Databases with no name clash on the target are never prompted for and are created under
        // their source name.
        result.put(new CopyTarget(this, database.getName(), CopyMode.CREATE_NEW_TARGET, false), database);
      }
    }
    return result;
  }

  private Optional<CopyTarget> promptCopyTarget(Connection targetConnection,
                                              String database,
                                              Connection srcConnection,
                                              boolean multiple, Set<String> copyTargets)
          throws CancelledException {
    List<String> existingDbNames = targetConnection.getCachedDatabaseNames();
    var copyDatabaseDialog = new CopyDatabaseDialog(shell,
      "Database with the name [" + database + "] already exists. Add database as a:",
      "Copy_of_" + database,
      buildNameValidator(existingDbNames, copyTargets), database,
      srcConnection.getConfig().getName(), targetConnection.getConfig().getName(), multiple);
    int result = copyDatabaseDialog.open();
    if (result == Window.OK) {
      // Only CREATE_NEW_TARGET uses the name typed in the dialog; the other modes keep the source
      // name.
      if (copyDatabaseDialog.getCopyMode() == CopyMode.CREATE_NEW_TARGET) {
        return Optional.of(new CopyTarget(this, copyDatabaseDialog.getValue(),
          CopyMode.CREATE_NEW_TARGET, copyDatabaseDialog.isApplyToAll()));
      } else {
        return Optional.of(new CopyTarget(this, database, copyDatabaseDialog.getCopyMode(), copyDatabaseDialog.isApplyToAll()));
      }
    } else if (result == 9) {
      // Skips this database only
      return Optional.empty();
    } else if (result == 7 || result == 1) {
      // These codes abort the whole mapping; copyDatabases treats CancelledException as a silent
      // cancel, so nothing is copied.
      throw new CancelledException("Database copy/Paste operation canceled by user");
    }
    // Any other dialog result also leaves this database out without cancelling the rest.
    return Optional.empty();
  }

  private Function<String, Optional<String>> buildNameValidator(List<String> existingDbNames, Set<String> copyTargets) {
    return text -> {
      // Target names come from the connection's cache, which can be stale; names chosen earlier in
      // this run are also rejected.
      if (existingDbNames.contains(text) || copyTargets.contains(text)) {
        return Optional.of("This name already exists.");
      }
      final List<String> messages = PromptUtils.validateDatabaseName(text);
      if (messages.isEmpty()) {
        return Optional.empty();
      }
      // All name-rule messages are shown together, one per line.
      return Optional.of(String.join("\n", messages));
    };
  }

  void copyCollections(DatabaseNode sourceDatabase, DatabaseNode targetDatabase,
                       CopyProgress copyCompleteListener) {
    if (sourceDatabase == null || targetDatabase == null) {
      return;
    }

    if (sourceDatabase.getConnection() == null || targetDatabase.getConnection() == null) {
      return;
    }

    // Same name alone is allowed; the copy is refused only when both ends are also on the same
    // server.
    if (sourceDatabase.getName().equals(targetDatabase.getName())
      && sourceDatabase.getConnection().isSameServer(targetDatabase.getConnection())) {
      MessageDialogs.showError(getShell(), "Copy Collections",
        "Cannot copy database '" + sourceDatabase.getName()
        + "' onto itself.");
      return;
    }

    sourceDatabase.getConnection().loadCollectionNames(
            sourceDatabase.getName(),
            (error) -> {
              // This callback can arrive after the window closed; the shell is checked first, and
              // all widget work is posted with asyncExec.
              if (getShell().isDisposed()) {
                return;
              }

              if (error != null) {
                getShell().getDisplay().asyncExec(() -> {
                  MessageDialogs.showError(getShell(),
                          "Copy Database",
                          "Failed to read source collection names",
                          error);
                });
                return;
              }

              getShell().getDisplay().asyncExec(() -> {
                // The folders are refreshed before getCollections is read, so the names loaded
                // just above are the ones copied.
                sourceDatabase.forEachFolder(containerNode -> {
                  if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                    navigator.getTreeViewer().refresh(containerNode, true);
                  }
                });

                navigator.getTreeViewer().refresh(sourceDatabase, true);
                List<Object> objectsToCopy = new ArrayList<>();
                objectsToCopy.addAll(sourceDatabase.getCollections());

                // Only the copyable special collections are added
                for (SpecialCollectionNode v: sourceDatabase.getSpecialCollections()) {
                  if (v.isCopyable()) {
                    objectsToCopy.add(v);
                  }
                }

                // Collections that already exist in the target are skipped; this flag is passed on
                // as checkTarget.
                final boolean skipExistingTargets = true;
                copyItemsTo(objectsToCopy,
                  sourceDatabase.getViews(), targetDatabase,
                  skipExistingTargets, copyCompleteListener);
              });
            });
  }

  void copySingleItem() {
    TreeItem[] items = navigator.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    TreeItem item = items[0];
    Object itemData = item.getData();
    if (itemData instanceof CollectionNode) {
      if (((CollectionNode) itemData).isReadOnly()) {
        return;
      }

      CollectionNode src = (CollectionNode) itemData;
      List<Object> copiedNodes = new ArrayList<>();
      copiedNodes.add(src);

      // The copy goes into the collection's own database, with no target-existence check.
      copyItemsTo(copiedNodes, null, src.getDatabaseNode(), false,
          CopyProgress.none());
    }
  }

  boolean copyCollectionsAndViews(List<?> collections,
                                  List<?> views,
                                  DatabaseNode target) {
    // copyCollectionsAndViews always checks the target for existing collections.
    final boolean checkTargetServer = true;
    return copyItemsTo(collections, views, target,
        checkTargetServer, CopyProgress.none());
  }

  /**
   * @param collections Collections to copy (or null)
   * @param views Views to copy (or null); copied after the collections
   * @param target The target database.
   * @param checkTarget Passed on to the collection copy.
   */
  boolean copyItemsTo(List<?> collections,
                      List<?> views,
                      DatabaseNode target, final boolean checkTarget,
                      CopyProgress copyCompleteListener) {

    if (target == null) {
      return false;
    }

    if (target.isLocked()) {
      return false;
    }

    final List<Object> collectionsToCopy = new ArrayList<>();
    final List<Object> viewsToCopy = new ArrayList<>();
    if (collections != null) {
      collectionsToCopy.addAll(collections);
    }
    if (views != null) {
      viewsToCopy.addAll(views);
    }

    // Lists were copied above so the asynchronous copy is not affected by later changes to the
    // caller's lists.
    target.getConnection().loadCollectionNames(target.getName(),
            error -> {
              if (getShell().isDisposed()) {
                return;
              }

              if (error != null) {
                getShell().getDisplay().asyncExec(() -> {
                  MessageDialogs.showError(getShell(),
                          "Copy Collections / Views",
                          "Failed to read target collection/view names",
                          error);
                });
                return;
              }

              getShell().getDisplay().asyncExec(() -> {
                target.forEachFolder(containerNode -> {
                  if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                    navigator.getTreeViewer().refresh(containerNode, true);
                  }
                });

                // A refresh failure is only logged so the copy still runs.
                try {
                  navigator.getTreeViewer().refresh(target, true);
                } catch (Throwable t) {
                  Logger.error(t);
                }

                // Views are copied only when the collection copy reports success, since views run
                // after their collections.
                if (copyCollectionsTo(collectionsToCopy, target,
                    checkTarget, copyCompleteListener)) {
                  copyViewsTo(viewsToCopy, target, copyCompleteListener);
                }
              });
            });

    // True means the copy was scheduled, not finished; false only for a null or locked target.
    return true;
  }

  /**
   * Import a list of source indexes to the target.
   *
   * @param sourceIndexes List of IndexNode objects
   * @param target CollectionNode
   */
  public void copyIndexes(List<IndexNode> sourceIndexes, CollectionNode target) {
    if (sourceIndexes == null || sourceIndexes.isEmpty() || target == null) {
      return;
    }

    final Set<Document> sourceRawDocs = new HashSet<>();
    for (IndexNode indexNode : sourceIndexes) {
      Connection connection = indexNode.getDatabaseNode().getConnection();
      String dbName = indexNode.getDatabaseNode().getName();
      String collName = indexNode.getCollectionName();

      MongoClient client = connection.getClient();
      MongoCollection<Document> sourceColl = client
        .getDatabase(dbName).getCollection(collName);
      // Each selected index re-lists its whole collection; the Set collapses the repeats, e.g.
      // three indexes from one collection add each index document once.
      sourceColl.listIndexes().into(sourceRawDocs);
    }

    IndexImporter importer = new IndexImporter(
      target.getConnection(), target.getDatabaseNode().getName(), target.getName(),
      DuplicatePolicy.ABORT);

    IndexWriter writer = importer.getWriter();

    final Consumer<String> errorLogger = (message)
      -> MessageDialogs.showWarning(getShell(),
      "Process failed.", message);

    // If the check fails, nothing is written, in line with DuplicatePolicy.ABORT.
    if (!writer.checkIndexes(sourceIndexes, listIndexNames(target), errorLogger)) {
      return;
    }

    // Only documents whose name matches a selected index are imported, then each must pass
    // writer.accepts.
    final List<Document> docs = sourceRawDocs.stream()
      .filter(d -> sourceIndexes.stream().anyMatch(i ->
        d.getString("name").equals(i.getName())))
      .filter(d -> writer.accepts(d, target, errorLogger))
      .collect(Collectors.toList());

    try {
      importer.begin();

      importer.importIndexes(docs);

      navigator.refresh();

    } catch (Exception ex) {
      MessageDialogs.showError(getShell(),
        "Process failed.", ex);
    } finally {
      // The importer is closed on success and on failure.
      importer.close();
    }
  }

  private List<String> listIndexNames(CollectionNode target) {
    // When the tree has not loaded the target's indexes yet, the names are read from the server
    // instead.
    if (!target.hasLoadedIndexes()) {
      Set<Document> existingIndexes = new HashSet<>();
      MongoClient client = target.getConnection().getClient();
      MongoCollection<Document> targetColl = client
        .getDatabase(target.getDatabaseName())
        .getCollection(target.getName());
      targetColl.listIndexes().into(existingIndexes);

      return existingIndexes.stream()
        .map(d -> d.getString("name"))
        .collect(Collectors.toList());
    } else {
      return target.getIndexes()
        .stream().map(IndexNode::getName)
        .collect(Collectors.toList());
    }
  }

}
