package t3.utils.tree;

import t3.utils.auth.model.Principal;

/**
 * A role, or a user, of the database.
 */
public class UserRoleNode extends SelectableNode {

    private final Principal principal;

    public UserRoleNode(Principal principal, TreeNode parent, boolean placeholder) {
        super(principal.getName(), parent, placeholder);
        this.principal = principal;
    }

    public Principal getPrincipal() {
        return principal;
    }

}
