/*
 * Lists the database's users. loadContents runs usersInfo on a background thread, sorts the user
 * field of each entry and passes the names to setItems, which makes a UsersNode for each, and then
 * the refresh callback receives this folder.
 */
package t3.utils.tree.folders;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UsersNode;

/**
 * The database's users, from the usersInfo command.
 */
public class UsersFolder extends ContainerNode {

    public UsersFolder(DatabaseNode database) {
        super(database, "Users");
    }

    public void loadContents(Consumer<Object> refresh) {
        loadInBackground(() -> getConnection().getDatabase(getDatabaseName()).runCommand(new Document("usersInfo", 1))
            .getList("users", Document.class).stream().map(d -> d.getString("user")).sorted().collect(Collectors.toList()), refresh);
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        // These nodes are made by name only, so their user holder starts out empty.
        return new UsersNode(itemName, this, placeholder);
    }

}
