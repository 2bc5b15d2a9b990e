/*
 * Turns connection-tree nodes into the text, icon and foreground colour that a JFace tree column
 * shows. The icons are fetched once from IconRegistry in the constructor and then reused, so
 * getImage does no registry lookups per row. getImage runs a chain of instanceof checks in which
 * the first match wins. Placeholder nodes get null, so they draw without an icon, and unknown
 * types fall back to the superclass. Text and colour come from the TreeNode itself; the colour is
 * inherited from ancestors when a node sets none.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.Platform;
import t3.utils.TextUtils2;
import t3.utils.auth.model.PrincipalType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.tree.folders.ContainerNode;

public class ConnectionLabelProvider extends ColumnLabelProvider {

    /**
     * One icon per node kind, looked up once in the constructor and returned for every matching
     * row.
     */
    private final Image connectionIcon;
    private final Image databaseIcon;
    private final Image collectionIcon;
    private final Image viewIcon;
    private final Image codeIcon;
    private final Image gridFsIcon;
    private final Image usersIcon;
    private final Image rolesIcon;
    private final Image userRoleIcon;
    private final Image indexIcon;
    private final Image sessionIcon;
    private final Image replicaSetIcon;
    private final Image primaryIcon;
    private final Image secondaryIcon;

    private final Image macFolderIcon;
    private final Image folderIcon;

    public ConnectionLabelProvider() {
        connectionIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeConnection);
        databaseIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeDatabase);
        collectionIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeCollection);
        viewIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeView);
        codeIcon = IconRegistry.getImage(IconKey.Code);
        gridFsIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeGridFsBucket);
        usersIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeUsers);
        rolesIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeRoles);
        userRoleIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeUserRole);
        indexIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeIndex);
        sessionIcon = IconRegistry.getImage(IconKey.Session);
        replicaSetIcon = IconRegistry.getImage(IconKey.ReplicaSet);
        primaryIcon = IconRegistry.getImage(IconKey.ServerPrimary);
        secondaryIcon = IconRegistry.getImage(IconKey.ServerSecondary);

        // Both folder images come from the OpenConnectionsTreeFolder key; getImage picks between
        // them with Platform.isMac.
        macFolderIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeFolder);
        folderIcon = IconRegistry.getImage(IconKey.OpenConnectionsTreeFolder);
    }

    @Override
    public String getText(Object model) {
        // ViewNode is tested before the general TreeNode branch, so a view's label is its name
        // followed by "(on: ...)" holding its viewOn value, as rendered by TextUtils2.asString.
        if (model instanceof ViewNode) {
            ViewNode viewNode = (ViewNode) model;
            return viewNode.getName() + " (on: " + TextUtils2.asString(viewNode.definition.viewOn) + ")";
        } else if (model instanceof TreeNode) {
            return ((TreeNode) model).getName();
        } else {
            return TextUtils2.asString(model);
        }
    }

    @Override
    public Image getImage(Object model) {
        // Checks run top to bottom and the first matching type decides the icon, so a class that
        // would also match a later check must stay above it.
        if (model instanceof ConnectionNode) {
            return connectionIcon;
        }
        if (model instanceof DatabaseNode) {
            return databaseIcon;
        }
        if (model instanceof ReplicaSetNode) {
            return replicaSetIcon;
        }
        if (model instanceof ServerNode) {
            // A server whose state reports primary gets the primary icon; every other state falls
            // through to the secondary icon.
            if (((ServerNode) model).getServerInfo().getState().isPrimary()) {
                return primaryIcon;
            }
            return secondaryIcon;
        }
        if (model instanceof ViewNode) {
            // Placeholder nodes, here and in the branches below, return null so the row is drawn
            // with no icon.
            if (((ViewNode) model).isPlaceholder()) {
                return null;
            } else {
                return viewIcon;
            }
        }
        // Any folder node, whatever its kind, gets a folder icon here and never reaches the checks
        // below.
        if (model instanceof ContainerNode) {
            return Platform.isMac() ? macFolderIcon : folderIcon;
        }
        if (model instanceof GridFsBucketNode) {
            return gridFsIcon;
        }
        // For database-object nodes, the special kinds are tested in a fixed order: code, users,
        // roles, indexes, sessions. The first one that is true picks the icon, and a node matching
        // none of them gets the plain collection icon.
        if (model instanceof DatabaseObjectNode) {
            DatabaseObjectNode database = (DatabaseObjectNode) model;
            if (database.isPlaceholder()) {
                return null;
            }
            if (database.isCodeCollection()) {
                return codeIcon;
            }
            if (database.isUsersCollection()) {
                return usersIcon;
            }
            if (database.isRolesCollection()) {
                return rolesIcon;
            }
            if (database.isIndexesCollection()) {
                return indexIcon;
            }
            if (database.isSessionsCollection()) {
                return sessionIcon;
            }
            return collectionIcon;
        }
        if (model instanceof CollectionNode) {
            if (((CollectionNode) model).isPlaceholder()) {
                return null;
            } else {
                return collectionIcon;
            }
        }
        if (model instanceof IndexNode) {
            if (((IndexNode) model).isPlaceholder()) {
                return null;
            } else {
                return indexIcon;
            }
        }
        if (model instanceof FunctionNode) {
            if (((FunctionNode) model).isPlaceholder()) {
                return null;
            } else {
                return codeIcon;
            }
        }
        if (model instanceof UsersNode) {
            if (((UsersNode) model).isPlaceholder()) {
                return null;
            } else {
                return usersIcon;
            }
        }
        if (model instanceof UserRoleNode) {
            if (((UserRoleNode) model).isPlaceholder()) {
                return null;
            } else if (((UserRoleNode) model).getPrincipal().getType() == PrincipalType.USER) {
                return userRoleIcon;
            } else {
                return rolesIcon;
            }
        } else {
            // This else belongs to the UserRoleNode test. Any model that matched none of the
            // checks above ends here and gets whatever ColumnLabelProvider returns.
            return super.getImage(model);
        }
    }

    @Override
    public Color getForeground(Object model) {
        // TreeNode.getColor climbs to the parents when a node has no colour of its own, so
        // colouring a connection tints its whole subtree unless a descendant sets its own.
        if (model instanceof TreeNode) {
            return ((TreeNode) model).getColor();
        }
        return super.getForeground(model);
    }

}
