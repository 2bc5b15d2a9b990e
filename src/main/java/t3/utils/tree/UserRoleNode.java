package t3.utils.tree;

import t3.utils.auth.model.Principal;
import t3.utils.auth.model.Role;

/**
 * A role, or a user, of the database.
 */
public class UserRoleNode extends SelectableNode {

    private Principal principal;

    public UserRoleNode(Principal principal, TreeNode parent, boolean placeholder) {
        // The label is taken from the principal once, here.
        super(principal.getName(), parent, placeholder);
        this.principal = principal;
    }

    /** A node for a role added from the roles tab, put into the folder. */
    public UserRoleNode(Role role, TreeNode parent) {
        this(role, parent, false);
    }

    public void setRole(Role role) {
        // Replaces the principal but not the label, which changes only through setName.
        this.principal = role;
    }

    public Principal getPrincipal() {
        return principal;
    }

}
