package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TreeNode;

/**
 * A folder under a database. Until its items are loaded it holds one placeholder item, so the
 * tree shows an expander.
 */
public abstract class ContainerNode extends TreeNode {

    private final DatabaseNode database;
    private final String name;
    /**
     * Replaced whole on load rather than filled in place.
     */
    private List<TreeNode> items = new ArrayList<>();
    private boolean loaded;

    protected ContainerNode(DatabaseNode database, String name) {
        this.database = database;
        this.name = name;
        // Runs before any subclass fields are set, so createNode overrides may use only their
        // arguments.
        items.add(createNode(null, true));
    }

    /** A node for an item of this folder, or the placeholder. */
    protected abstract TreeNode createNode(String itemName, boolean placeholder);

    @Override
    public TreeNode getParentNode() {
        return database;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    public DatabaseNode getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return database.getName();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<TreeNode> getItems() {
        // The live list, not a copy; before loading it holds only the placeholder.
        return items;
    }

    /** The item of that name, or null. */
    public SelectableNode findChild(String itemName) {
        return items.stream().filter(n -> n instanceof SelectableNode && n.getName().equals(itemName))
            .map(SelectableNode.class::cast).findFirst().orElse(null);
    }

    /** Replaces the items with nodes for the names; null names (a failed load) leave none. */
    protected void setItems(List<String> names) {
        // Built aside, then swapped in; a copy-on-write list lets adds and removes happen while
        // others iterate it.
        List<TreeNode> nodes = new CopyOnWriteArrayList<>();
        if (names != null) {
            // On a reload a new node's constructor may also append it to the old list through add;
            // that list is then dropped.
            names.forEach(n -> nodes.add(createNode(n, false)));
        }
        items = nodes;
        loaded = true;
    }

    /** Takes in a node built for this folder once its items are loaded (a new collection, view, bucket). */
    public void add(TreeNode node) {
        // Before loading, adds are ignored, so the placeholder stays the only item.
        if (loaded) {
            items.add(node);
        }
    }

    public void remove(TreeNode node) {
        items.remove(node);
    }

    /** Loads the names in the background, then sets the items and calls refresh with this folder. */
    protected void loadInBackground(Supplier<List<String>> names, Consumer<Object> refresh) {
        Thread thread = new Thread(() -> {
            List<String> loadedNames = null;
            try {
                loadedNames = names.get();
            } catch (RuntimeException e) {
                Logger.error(e, "Loading " + name + " of " + getDatabaseName() + " failed");
            }
            // Runs even after a failure: null names leave the folder loaded and empty, not stuck
            // on its placeholder.
            setItems(loadedNames);
            // Called on this background thread, not the UI thread.
            refresh.accept(this);
        }, "Load " + name);
        // Daemon, so a pending load does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

}
