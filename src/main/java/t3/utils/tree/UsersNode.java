package t3.utils.tree;

import java.util.concurrent.atomic.AtomicReference;

import t3.utils.auth.model.User;

/**
 * A user of the database.
 */
public class UsersNode extends SelectableNode {

    /**
     * Empty for a node loaded by name until a user is set.
     */
    private final AtomicReference<User> userHolder = new AtomicReference<>();

    public UsersNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
    }

    /** A node for a user added from the users tab, put into the folder. */
    public UsersNode(User user, TreeNode parent) {
        super(user.getName(), parent, false);
        // Set only after the node has already joined its folder.
        userHolder.set(user);
    }

    /** The user the node stands for, once known (null for a node loaded by name). */
    public AtomicReference<User> getUserHolder() {
        return userHolder;
    }

    /** Names the node after its user again. */
    public void refreshLabel() {
        // Needs a user in the holder; an empty holder throws NullPointerException.
        setName(userHolder.get().getName());
    }

}
