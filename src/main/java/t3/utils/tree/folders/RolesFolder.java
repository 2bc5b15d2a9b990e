/*
 * Lists the database's roles. loadContents runs rolesInfo on a background thread through
 * loadInBackground and sorts the role names before setItems gets them, then the refresh callback
 * receives this folder. A failed command is logged and leaves the folder empty.
 */
package t3.utils.tree.folders;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.auth.model.Principal;
import t3.utils.auth.model.PrincipalType;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserRoleNode;

/**
 * The database's roles, from the rolesInfo command.
 */
public class RolesFolder extends ContainerNode {

    public RolesFolder(DatabaseNode database) {
        super(database, "Roles");
    }

    public void loadContents(Consumer<Object> refresh) {
        loadInBackground(() -> getConnection().getDatabase(getDatabaseName()).runCommand(new Document("rolesInfo", 1))
            .getList("roles", Document.class).stream().map(d -> d.getString("role")).sorted().collect(Collectors.toList()), refresh);
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        // Each name is wrapped as a Principal of type ROLE, and the placeholder gets a null name.
        return new UserRoleNode(new Principal(itemName, PrincipalType.ROLE), this, placeholder);
    }

}
