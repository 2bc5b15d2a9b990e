package app.eldanex.gui;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.gridfs.GridFsTab;
import t3.eldanex.gui.security.RoleManagerPanel;
import t3.eldanex.gui.security.UserManagerPanel;
import t3.eldanex.gui.storedfunctions.StoredFunctionsPanel;
import t3.eldanex.gui.views.editor.ViewEditorTab;
import t3.utils.analytics.UsageLogger;
import t3.utils.auth.model.Role;
import t3.utils.auth.model.User;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ViewInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.listeners.NodeChangeListener;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.UserRoleNode;
import t3.utils.tree.UsersNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.ui.UiUtils;
import t3.utils.ui.tabs.DatabaseTabContent;
import t3.utils.ui.tabs.EditorTabFolder;
import t3.utils.ui.tabs.EditorWindow;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabContent;
import t3.utils.ui.tabs.WorkspaceTab;

/**
 * Keeps open editor tabs, the navigator tree and each connection's cached metadata in step when
 * databases, collections, views, GridFS buckets, functions, users or roles change. Public mutators
 * do nothing once the shell is disposed.
 */
public final class AppContext implements NodeChangeListener {

    final Shell shell;
    EditorTabFolder tabFolder;
    /**
     * Methods that read navigator dereference it without a null check, so it must be assigned
     * before any of them run.
     */
    private WindowState navigator = null;

    /**
     * Opens a new Stored Functions tab for the database the key belongs to. The key may be that
     * database node, or a system-collections folder, collection, functions folder or function
     * under it. Null or any other type returns null without logging usage. Every call creates a
     * new tab, even when one for the database is already open.
     */
    public StoredFunctionsPanel open(Object key) {
        if (key == null) {
            return null;
        }

        DatabaseNode databaseNode;
        if (key instanceof DatabaseNode) {
            databaseNode = (DatabaseNode) key;
        } else if (key instanceof SystemCollectionsFolder) {
            databaseNode = ((SystemCollectionsFolder) key).getDatabaseNode();
        } else if (key instanceof CollectionNode) {
            databaseNode = ((CollectionNode) key).getDatabaseNode();
        } else if (key instanceof FunctionsFolder) {
            databaseNode = ((FunctionsFolder) key).getDatabaseNode();
        } else if (key instanceof FunctionNode) {
            databaseNode = ((FunctionNode) key).getDatabaseNode();
        } else {
            return null;
        }

        UsageLogger.INSTANCE.logOpenedStoredJsManager();
        final var connection = databaseNode.getConnectionNode().getConnection();
        final var container = tabFolder.createContainer();
        final var tab = tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText("Stored Functions: " + databaseNode.getName());
        StoredFunctionsPanel component = StoredFunctionsPanel.create(container, this, connection, databaseNode.getName());
        tab.setControl(component);
        tabFolder.showTab(tab);
        return component;
    }

    public StoredFunctionsPanel openSelected() {
        TreeItem[] selected = navigator.getSelectedItems();
        if (selected == null || selected.length == 0) {
            return null;
        }

        // Only the first selected item is used.
        return open((Object) selected[0].getData());
    }


    GridFsTab openTab(String titleType, String caption, Connection connection) {
        TabContainer container = tabFolder.createContainer();
        WorkspaceTab tab = tabFolder.createTab(container);
        tab.setShowClose(true);
        tab.setText(caption);
        GridFsTab typedTab = GridFsTab.create(
            container,
            this,
            connection,
            titleType,
            caption,
            tab);

        tabFolder.showTab(tab);
        return typedTab;
    }

    /**
     * Refreshes every open editor tab that targets this collection on an equal connection entry
     * and the same database, then evicts the collection's cached metadata. Without a connection or
     * database node, nothing happens, and the cache is not evicted either.
     */
    public void refreshCollectionEditors(CollectionNode collection) {
        Connection connection = collection.getConnection();
        if (connection == null) {
            return;
        }

        DatabaseNode databaseNode = collection.getDatabaseNode();
        if (databaseNode == null) {
            return;
        }

        for (EditorWindow window : EditorWindow.getAllWindows()) {
            if (window == null || window.isDisposed()) {
                continue;
            }

            for (WorkspaceTab container : window.getTabs()) {
                TabContent tab = container.getContent();
                if (tab instanceof EditorTab) {
                    EditorTab libraryTab = (EditorTab) tab;
                    if (libraryTab.getConnection() != null
                        && connection.getEntry().equals(libraryTab.getConnection().getEntry())
                        && databaseNode.getName().equals(libraryTab.getDatabaseName())
                        && collection.getName().equals(libraryTab.getTargetName())) {
                        libraryTab.refresh();
                    }
                }
            }
        }

        connection.getMetadataCache().evict(
            databaseNode.getName(),
            collection.getName());
    }

    /**
     * Each item is reported to its connection and its matching tabs are closed. Its GridFS bucket
     * node, if any, is dropped, and then the item leaves the tree. Tree refreshes are deferred to
     * the end.
     */
    public void removeNodes(List<SelectableNode> items) {
        if (shell.isDisposed()) {
            return;
        }

        // The set makes each affected database refresh once, however many of its items are
        // removed.
        Set<DatabaseNode> uniqueNodes = new HashSet<>();
        for (SelectableNode item : items) {
            DatabaseNode databaseNode = item.getDatabaseNode();
            if (databaseNode == null) {
                return;
            }

            ConnectionNode connectionNode = databaseNode.getConnectionNode();
            if (connectionNode == null) {
                return;
            }

            Connection connection = connectionNode.getConnection();
            if (connection == null || connection.getEntry() == null) {
                return;
            }

            uniqueNodes.add(databaseNode);
            // Only collections and views are reported to the connection. Other node types still
            // have tabs checked and are removed from the tree.
            if (item instanceof CollectionNode) {
                connection.collectionRemoved(
                    databaseNode.getName(),
                    item.getName());
            } else if (item instanceof ViewNode) {
                connection
                    .viewRemoved(
                        databaseNode.getName(),
                        item.getName());
            }

            ConnectionEntry connectionInfo = connection.getEntry();

            // Close every open tab that shows the removed collection or view
            for (var window : EditorWindow.getAllWindows()) {
                if (window == null || window.isDisposed()) {
                    continue;
                }

                for (var tab : window.getTabs()) {
                    var editorTab = tab.getContent();

                    // Collection items close collection and GridFS tabs, and view items close view
                    // and view editor tabs. Any other pairing of item and tab is skipped.
                    if (!((item instanceof CollectionNode && (editorTab instanceof CollectionTab
                        || editorTab instanceof GridFsTab))
                        || (item instanceof ViewNode && (editorTab instanceof ViewTab
                        || editorTab instanceof ViewEditorTab)))) {
                        continue;
                    }

                    // The cast holds because all four tab types accepted above are
                    // DatabaseTabContent.
                    DatabaseTabContent itemContainer = (DatabaseTabContent) editorTab;
                    if (itemContainer.getConnection() == null
                        || !connectionInfo.equals(itemContainer.getConnection().getEntry())
                        || !databaseNode.getName().equals(itemContainer.getDatabaseName())) {
                        continue;
                    }

                    // GridFS tabs are identified by their bucket name
                    var comparisonName = itemContainer instanceof GridFsTab
                        ? item.getGridFsBucketName()
                        : item.getName();

                    // A null bucket or item name becomes empty, so the equals calls below cannot
                    // throw.
                    if (comparisonName == null) {
                        comparisonName = "";
                    }

                    // A view editor tab is closed only while isEditingView is true and the edited
                    // name matches. Otherwise it stays open, and its target name is never
                    // compared.
                    if (item instanceof ViewNode && editorTab instanceof ViewEditorTab) {
                        var viewEditorTab = (ViewEditorTab) itemContainer;
                        if (viewEditorTab.isEditingView() && comparisonName.equals(viewEditorTab.getEditedViewName())) {
                            tab.dispose();
                        }

                        continue;
                    }

                    if (comparisonName.equals(itemContainer.getTargetName())) {
                        tab.dispose();
                    }
                }
            }

            // Removing a GridFS collection also removes its bucket node. A bucket that cannot be
            // found is skipped.
            if (item.isGridFsCollection()) {
                GridFsBucketNode bucket = databaseNode
                    .findGridFsBucket(item.getGridFsBucketName());
                if (bucket != null) {
                    bucket.remove();
                }
            }

            item.remove();
        }

        // refresh with true rebuilds children and updates their labels. update with null
        // properties redraws the node's own label.
        TreeViewer viewer = navigator.getTreeViewer();
        for (DatabaseNode node : uniqueNodes) {
            viewer.refresh(node, true);
            viewer.update(node, null);
        }
    }

    /**
     * Index nodes without a collection are skipped without stopping the loop. The collection is
     * refreshed once per removed index, so several indexes of one collection trigger repeated
     * refreshes.
     */
    public void removeIndexes(List<IndexNode> removed) {
        if (shell.isDisposed()) {
            return;
        }

        for (IndexNode indexNode : removed) {
            CollectionNode collectionNode = indexNode.getCollectionNode();
            if (collectionNode == null) {
                continue;
            }

            collectionNode.removeIndex(indexNode);
            navigator.getTreeViewer().refresh(collectionNode, true);
            navigator.getTreeViewer().update(collectionNode, null);
        }
    }

    /**
     * Tabs match on connection entry equality plus database name. The tab's connection may be
     * null, but the passed connection and its entry must not be.
     */
    private boolean isSameDatabase(
        DatabaseTabContent sourceHolder,
        Connection connection,
        String databaseName) {
        return sourceHolder.getConnection() != null
            && connection.getEntry().equals(sourceHolder.getConnection().getEntry())
            && databaseName.equals(sourceHolder.getDatabaseName());
    }

    /**
     * Content of every tab in every live window; null or disposed windows are left out. The stream
     * is lazy, so windows are read only when the caller consumes it.
     */
    private Stream<TabContent> allEditorItems() {
        return EditorWindow.getAllWindows().stream().filter(item -> item != null && !item.isDisposed())
            .flatMap(item -> Arrays.stream(item.getTabs())).map(WorkspaceTab::getContent);
    }

    // Open tabs of the given type that belong to the given database
    private <T extends DatabaseTabContent> Stream<T> findDatabaseTabs(
        Class<T> clazz,
        Connection connection,
        String databaseName) {
        return allEditorItems().filter(clazz::isInstance)
            .map(clazz::cast)
            .filter(tab -> isSameDatabase(tab, connection, databaseName));
    }

    // Stored function-related

    public void addScript(
        Connection connection,
        String databaseName, String libraryFunctionName) {
        // Open panels are notified before the tree is searched, so they update even when the
        // database is not shown in the navigator. A null or empty name does nothing.
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(libraryFunctionName)) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionAdded(libraryFunctionName));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        final var folder = databaseNode.getFunctionsFolder();
        // An existing node with this name means no duplicate is added; panels were notified
        // regardless.
        if (folder.getChildren().stream().anyMatch(node -> node.getName().equals(libraryFunctionName))) {
            return;
        }

        new FunctionNode(libraryFunctionName, folder);
        navigator.getTreeViewer().refresh(folder);
    }

    public void renameScript(
        Connection connection,
        String databaseName,
        String oldName,
        String newName) {
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(oldName) || StringUtils.isEmpty(newName)) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionRenamed(oldName, newName));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        // If the old name is not in the tree, a node with the new name is added, so the tree still
        // lists the function. The cast expects the functions folder to hold only FunctionNode
        // children.
        FunctionNode existingNode = (FunctionNode) databaseNode.getFunctionsFolder().findChild(oldName);
        if (existingNode != null) {
            existingNode.setName(newName);
            navigator.getTreeViewer().refresh(existingNode);
        } else {
            new FunctionNode(newName, databaseNode.getFunctionsFolder());
            navigator.getTreeViewer().refresh(databaseNode.getFunctionsFolder());
        }
    }

    public void removeScripts(
        Connection connection,
        String databaseName,
        List<String> libraryFunctionNamesToDelete) {
        if (shell.isDisposed()) {
            return;
        }

        // The list must be non-null. An empty list does nothing, and no panel is notified.
        if (libraryFunctionNamesToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(StoredFunctionsPanel.class, connection, databaseName)
            .forEach(library -> library.onFunctionsRemoved(libraryFunctionNamesToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getFunctionsFolder();
        // Names without a node are dropped. The folder refreshes only if at least one node was
        // removed.
        final var items =
            libraryFunctionNamesToDelete.stream()
                .map(folder::findChild)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (!items.isEmpty()) {
            items.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // User-related

    public void addUser(
        Connection connection,
        String databaseName,
        User user) {
        // Same order as the script methods: panels first, then the tree, with no duplicate node
        // for a name already present.
        if (shell.isDisposed()) {
            return;
        }

        if (user == null) {
            return;
        }

        findDatabaseTabs(UserManagerPanel.class, connection, databaseName).forEach(manager -> manager.onUserAdded(user));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        if (folder.getChildren().stream().anyMatch(node -> node.getName().equals(user.getName()))) {
            return;
        }

        new UsersNode(user, folder);
        navigator.getTreeViewer().refresh(folder);
    }

    public void updateUser(
        Connection connection,
        String databaseName,
        String oldName,
        User user) {
        if (shell.isDisposed()) {
            return;
        }

        if (StringUtils.isEmpty(oldName) || user == null) {
            return;
        }

        findDatabaseTabs(UserManagerPanel.class, connection, databaseName)
            .forEach(manager -> manager.onUserUpdated(oldName, user));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        // The node is looked up by the old name, so a renamed user is still found. The node is
        // kept and only its user is swapped. If no node exists, a new one is created instead.
        UsersNode usersNode = (UsersNode) folder.findChild(oldName);
        if (usersNode != null) {
            usersNode.getUserHolder().set(user);
            usersNode.refreshLabel();
            navigator.getTreeViewer().refresh(usersNode);
        } else {
            new UsersNode(user, folder);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    public void removeUsers(
        Connection connection,
        String databaseName,
        List<String> usersToDelete) {
        if (shell.isDisposed()) {
            return;
        }

        if (usersToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(
            UserManagerPanel.class, connection, databaseName)
            .forEach(manager -> manager.onUsersRemoved(usersToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getUsersFolder();
        final var uNodes = usersToDelete.stream()
            .map(folder::findChild)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (!uNodes.isEmpty()) {
            uNodes.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // Role-related

    public void addRole(
        Connection connection,
        String databaseName,
        Role role) {
        if (shell.isDisposed()) {
            return;
        }

        if (role == null) {
            return;
        }

        findDatabaseTabs(RoleManagerPanel.class, connection, databaseName).forEach(manager -> manager.onRoleAdded(role));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        if (folder.getChildren().stream().anyMatch(node -> node.getName().equals(role.getName()))) {
            return;
        }

        new UserRoleNode(role, folder);
        navigator.getTreeViewer().refresh(folder);
    }

    public void updateRole(
        Connection connection,
        String databaseName,
        Role roleToUpdate) {
        if (shell.isDisposed()) {
            return;
        }

        if (roleToUpdate == null) {
            return;
        }

        findDatabaseTabs(RoleManagerPanel.class, connection, databaseName)
            .forEach(manager -> manager.onRoleUpdated(roleToUpdate));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        // Roles are looked up by their current name, since no old name is passed. A missing node
        // is created instead.
        UserRoleNode userNode = (UserRoleNode) folder.findChild(roleToUpdate.getName());
        if (userNode != null) {
            userNode.setRole(roleToUpdate);
            navigator.getTreeViewer().refresh(userNode);
        } else {
            new UserRoleNode(roleToUpdate, folder);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    public void removeRoles(
        Connection connection,
        String databaseName,
        List<String> rolesToDelete) {
        if (shell.isDisposed()) {
            return;
        }

        if (rolesToDelete.isEmpty()) {
            return;
        }

        findDatabaseTabs(
            RoleManagerPanel.class, connection, databaseName)
            .forEach(manager -> manager.onRolesRemoved(rolesToDelete));

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            Logger.warn("Could not find database node for " + databaseName + '@' + connection.getDisplayName());
            return;
        }

        final var folder = databaseNode.getRolesFolder();
        final var uNodes = rolesToDelete.stream()
            .map(folder::findChild)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (!uNodes.isEmpty()) {
            uNodes.forEach(SelectableNode::remove);
            navigator.getTreeViewer().refresh(folder);
        }
    }

    // Misc

    private void refreshAllScripts() {
        // Refreshes every EditorTab in every live window, regardless of connection or database.
        for (EditorWindow window : EditorWindow.getAllWindows()) {
            if (window == null || window.isDisposed()) {
                continue;
            }

            for (WorkspaceTab item : window.getTabs()) {
                TabContent editorTab = item.getContent();
                if (editorTab instanceof EditorTab) {
                    ((EditorTab) editorTab).refresh();
                }
            }
        }
    }

    /**
     * Only collections are reported to the connection as renamed. Other node types are renamed in
     * the tree only.
     */
    public void renameNode(
        SelectableNode item,
        String newName) {
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = item.getDatabaseNode();
        if (databaseNode == null) {
            return;
        }

        databaseNode.getName();
        ConnectionNode connectionNode = databaseNode.getConnectionNode();
        if (connectionNode == null) {
            return;
        }

        Connection connection = connectionNode.getConnection();
        if (connection == null || connection.getEntry() == null) {
            return;
        }

        if (item instanceof CollectionNode) {
            connection.collectionRenamed(
                databaseNode.getName(),
                item.getName(),
                newName);
        }

        item.setName(newName);

        TreeViewer viewer = navigator.getTreeViewer();
        viewer.refresh(item, true);
        viewer.update(item, null);
    }

    /**
     * Nothing is shown once the shell, the dialog's parent, is disposed.
     */
    public void showCollectionError(Throwable e) {
        if (shell.isDisposed()) {
            return;
        }

        MessageDialogs.showError(shell, "Collection operation failed", e);
    }

    // Structure

    public void addCollection(
        DatabaseNode databaseNode,
        String newName,
        List<String> indexNames) {
        // Tree nodes and the connection update are added only when the database's collections are
        // loaded. One IndexNode is created per index name. The new collection is opened in either
        // case.
        if (shell.isDisposed()) {
            return;
        }

        if (databaseNode.areCollectionsLoaded()) {
            CollectionNode collectionNode = new CollectionNode(
                newName,
                databaseNode.getCollectionsFolder());

            indexNames.forEach(index -> new IndexNode(index, collectionNode));
            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(collectionNode, true);

            Connection connection = databaseNode.getConnection();
            if (connection != null) {
                connection
                    .collectionAdded(
                        databaseNode.getName(),
                        newName,
                        indexNames);
            }
        }

        openCollection(
            databaseNode.getConnection(),
            databaseNode.getName(),
            newName);
    }

    /**
     * The tabFolder parameter hides the field and is the window the view opens in. The database is
     * refreshed in the navigator whether or not its views were loaded.
     */
    public void addView(
        EditorWindow tabFolder,
        Connection connection,
        String databaseName,
        ViewInfo info,
        boolean willExport) {
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        if (databaseNode.areViewsLoaded()) {
            ViewNode viewNode = new ViewNode(
                info,
                databaseNode.getViewsFolder());

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(viewNode, true);
            if (connection != null) {
                connection.viewAdded(databaseNode.getName(), info);
            }
        }

        navigator.refreshDatabase(connection, databaseName);
        if (willExport) {
            openView(tabFolder, connection, databaseName, info);
        }
    }

    /**
     * Replaces the tree node and the connection's view entry with the new info. When views are not
     * loaded yet, they are loaded first and every folder of the database is refreshed before the
     * replacement. If no view has this name, nothing changes and no tab opens, even with
     * willExport set.
     */
    public void updateView(
        EditorWindow tabFolder,
        Connection connection,
        String databaseName,
        ViewInfo info,
        boolean willExport) {
        if (shell.isDisposed()) {
            return;
        }

        DatabaseNode databaseNode = navigator.findDatabaseNode(connection, databaseName);
        if (databaseNode == null) {
            return;
        }

        // The flag tells whether the views were just loaded, so the folders need a refresh
        Consumer<Boolean> update = loaded -> {
            if (loaded) {
                databaseNode.forEachFolder(node -> {
                    // This may run from the loadViews callback, so the tree is checked before each
                    // refresh.
                    if (!UiUtils.isDisposed(navigator.getTreeViewer().getTree())) {
                        navigator.getTreeViewer().refresh(node, true);
                    }
                });
            }

            ViewNode viewNode = databaseNode.findView(info.name);
            if (viewNode == null) {
                return;
            }
            viewNode.remove();

            // Removing and then adding replaces the connection's entry for the view with the new
            // info.
            connection.viewRemoved(databaseName, info.name);
            connection.viewAdded(databaseName, info);
            new ViewNode(info, databaseNode.getViewsFolder());

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);

            if (willExport) {
                openView(tabFolder, connection, databaseName, info);
            }
        };

        Consumer<Throwable> handleError = e -> MessageDialogs.showError(
            getShell(),
            "Update Operation Failed",
            "Failed to retrieve the view");

        if (databaseNode.areViewsLoaded()) {
            update.accept(false);
        } else {
            connection.loadViews(
                databaseName,
                (error) -> {
                    if (error != null) {
                        handleError.accept(error);
                    } else {
                        update.accept(true);
                    }
                });
        }
    }

    /**
     * A bucket appears as two collections and a bucket node; for example, "photos" adds
     * "photos.chunks" and "photos.files". These are added only when buckets are loaded. The bucket
     * is opened in either case.
     */
    public void addGridFsBucket(
        DatabaseNode databaseNode,
        String newName) {
        if (shell.isDisposed()) {
            return;
        }

        if (databaseNode.areGridFsBucketsLoaded()) {
            databaseNode.getConnection().gridFsBucketAdded(
                databaseNode.getName(),
                newName);

            new CollectionNode(
                newName + ".chunks",
                databaseNode.getCollectionsFolder());

            new CollectionNode(
                newName + ".files",
                databaseNode.getCollectionsFolder());

            GridFsBucketNode bucketNode = new GridFsBucketNode(
                newName,
                databaseNode.getGridFsFolder());

            navigator.getTreeViewer().refresh(databaseNode, true);
            navigator.getTreeViewer().update(databaseNode, null);
            navigator.selectNode(bucketNode, true);
        }

        openGridFsBucket(
            databaseNode.getConnection(),
            databaseNode.getName(),
            newName);
    }

    // Databases

    public void addDatabase(
        ConnectionNode connectionNode,
        String databaseName) {
        // The database node is added even when the connection is null.
        if (shell.isDisposed()) {
            return;
        }

        if (connectionNode.getConnection() != null) {
            connectionNode.getConnection().databaseAdded(databaseName);
        }

        new DatabaseNode(
            databaseName,
            connectionNode);

        navigator.getTreeViewer().refresh(connectionNode, true);
        navigator.getTreeViewer().update(connectionNode, null);
    }

    public void showDatabaseError(Throwable e) {
        if (shell.isDisposed()) {
            return;
        }

        MessageDialogs.showError(
            shell,
            "Failed to add database",
            e);
    }

    /**
     * Closes every EditorTab on each database in every window, tells the connection, then removes
     * the node. The set refreshes each connection node once.
     */
    public void removeDatabases(List<DatabaseNode> items) {
        if (shell.isDisposed()) {
            return;
        }
        Set<ConnectionNode> uniqueNodes = new HashSet<>();
        for (DatabaseNode databaseNode : items) {

            ConnectionNode connectionNode = databaseNode.getConnectionNode();
            if (connectionNode == null) {
                return;
            }

            Connection connection = connectionNode.getConnection();
            if (connection == null || connection.getEntry() == null) {
                return;
            }

            ConnectionEntry connectionInfo = connection.getEntry();
            for (EditorWindow window : EditorWindow.getAllWindows()) {
                if (window == null || window.isDisposed()) {
                    continue;
                }

                for (WorkspaceTab tab : window.getTabs()) {
                    TabContent editorTab = tab.getContent();
                    if (editorTab instanceof EditorTab) {
                        EditorTab libraryTab = (EditorTab) editorTab;
                        if (libraryTab.getConnection() != null
                            && connectionInfo.equals(libraryTab.getConnection().getEntry())
                            && databaseNode.getName().equals(libraryTab.getDatabaseName())) {
                            tab.dispose();
                        }
                    }
                }
            }

            if (connectionNode.getConnection() != null) {
                connectionNode.getConnection()
                    .databaseRemoved(databaseNode.getName());
            }

            connectionNode.removeDatabase(databaseNode);
            uniqueNodes.add(connectionNode);
        }

        TreeViewer viewer = navigator.getTreeViewer();
        for (ConnectionNode node : uniqueNodes) {
            viewer.refresh(node, true);
            viewer.update(node, null);
        }
    }
}
