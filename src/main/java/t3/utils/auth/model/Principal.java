package t3.utils.auth.model;

/**
 * A user or a role of a MongoDB database.
 */
public class Principal {

    /**
     * Both fields are set once, so a principal never changes name or type.
     */
    private final String name;
    private final PrincipalType type;

    public Principal(String name, PrincipalType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public PrincipalType getType() {
        return type;
    }

}
