package t3.utils.auth.model;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

/**
 * A role of a MongoDB database, as the rolesInfo command gives it.
 */
public class Role extends Principal {

    private final String database;
    private final List<Document> roles;
    private final List<Document> privileges;

    public Role(String name, String database, List<Document> roles, List<Document> privileges) {
        super(name, PrincipalType.ROLE);
        this.database = database;
        // The lists are stored as given, not copied. create and update send their contents as they
        // are at call time.
        this.roles = roles;
        this.privileges = privileges;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * The roles this role inherits from: documents {role, db}.
     */
    public List<Document> getRoles() {
        return roles;
    }

    /**
     * The actions the role allows: documents {resource, actions}.
     */
    public List<Document> getPrivileges() {
        return privileges;
    }

    /**
     * Adds the role to the database with its inherited roles and privileges (createRole).
     */
    public void create(MongoDatabase database) {
        // The role is created in the database passed here, which may differ from the database
        // field.
        database.runCommand(new Document("createRole", getName()).append("privileges", privileges).append("roles", roles));
    }

    /**
     * Gives the role in the database these inherited roles and privileges (updateRole).
     */
    public void update(MongoDatabase database) {
        database.runCommand(new Document("updateRole", getName()).append("privileges", privileges).append("roles", roles));
    }

    /**
     * The roles defined in the database, with their privileges (rolesInfo).
     */
    public static List<Role> list(MongoDatabase database) {
        // Without showPrivileges the replies carry no privileges, and getPrivileges would give
        // null. rolesInfo 1 lists the user-defined roles of this database.
        return database.runCommand(new Document("rolesInfo", 1).append("showPrivileges", true)).getList("roles", Document.class).stream()
            .map(d -> new Role(d.getString("role"), d.getString("db"), d.getList("roles", Document.class), d.getList("privileges", Document.class)))
            .collect(Collectors.toList());
    }
}
