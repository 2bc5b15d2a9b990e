package t3.utils.tree;

/**
 * A system collection, such as system.users or system.js.
 */
public class DatabaseObjectNode extends CollectionNode {

    public DatabaseObjectNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
    }

    /**
     * Each test compares the full name exactly; a prefix or a different case does not match.
     */
    public boolean isCodeCollection() {
        return "system.js".equals(getName());
    }

    public boolean isUsersCollection() {
        return "system.users".equals(getName());
    }

    public boolean isRolesCollection() {
        return "system.roles".equals(getName());
    }

    public boolean isIndexesCollection() {
        return "system.indexes".equals(getName());
    }

    /** Of the system collections only the stored functions are copied with their database. */
    public boolean isCopyable() {
        // Copyable exactly when the name is system.js.
        return isCodeCollection();
    }

    public boolean isSessionsCollection() {
        return "system.sessions".equals(getName());
    }

}
