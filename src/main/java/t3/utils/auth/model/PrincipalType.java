package t3.utils.auth.model;

/**
 * Whether a principal is a user or a role.
 */
public enum PrincipalType {
    /**
     * The User and Role constructors fix this to USER and ROLE.
     */
    USER, ROLE
}
