/*
 * Lists the database's stored functions. loadContents starts a load through
 * ContainerNode.loadInBackground, setItems then makes a FunctionNode for each id, and the refresh
 * callback receives this folder.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.TreeNode;

/**
 * The database's stored JavaScript functions: the ids of system.js.
 */
public class FunctionsFolder extends ContainerNode {

    public FunctionsFolder(DatabaseNode database) {
        super(database, "Functions");
    }

    public void loadContents(Consumer<Object> refresh) {
        // Only _id is fetched, and String.valueOf turns an id of any type into a name, so a null
        // id becomes the text null.
        loadInBackground(() -> getConnection().getDatabase(getDatabaseName()).getCollection("system.js")
            .find().projection(new Document("_id", 1)).map(d -> String.valueOf(d.get("_id"))).into(new ArrayList<>()), refresh);
    }

    @Override
    protected TreeNode createNode(String itemName, boolean placeholder) {
        return new FunctionNode(itemName, this, placeholder);
    }

}
