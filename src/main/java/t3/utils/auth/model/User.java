package t3.utils.auth.model;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

/**
 * A user of a MongoDB database, as the usersInfo command gives it.
 */
public class User extends Principal {

    private final String database;
    private final List<Document> roles;

    public User(String name, String database, List<Document> roles) {
        super(name, PrincipalType.USER);
        this.database = database;
        this.roles = roles;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * The roles granted to the user: documents {role, db}.
     */
    public List<Document> getRoles() {
        return roles;
    }

    /**
     * The users of the database (usersInfo).
     */
    public static List<User> list(MongoDatabase database) {
        // usersInfo 1 lists every user of this database. The "user" and "db" fields fill the name
        // and database.
        return database.runCommand(new Document("usersInfo", 1)).getList("users", Document.class).stream()
            .map(d -> new User(d.getString("user"), d.getString("db"), d.getList("roles", Document.class)))
            .collect(Collectors.toList());
    }

    /**
     * Adds the user to the database with the given password (createUser).
     */
    public void create(MongoDatabase database, String password) {
        // Sends the password as given and this object's roles list.
        database.runCommand(new Document("createUser", getName()).append("pwd", password).append("roles", roles));
    }

    /**
     * Gives the user in the database these roles, and the password unless it is empty (updateUser).
     */
    public void update(MongoDatabase database, String password) {
        Document command = new Document("updateUser", getName()).append("roles", roles);
        // An empty password leaves the stored one unchanged. A null password throws here.
        if (!password.isEmpty()) {
            command.append("pwd", password);
        }
        database.runCommand(command);
    }

    /**
     * Removes the named user from the database (dropUser).
     */
    public static void drop(MongoDatabase database, String name) {
        // Static, because dropping needs only the name, not a User object.
        database.runCommand(new Document("dropUser", name));
    }
}
