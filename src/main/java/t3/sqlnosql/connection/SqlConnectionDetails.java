package t3.sqlnosql.connection;

import java.io.Serializable;
import java.util.UUID;

import t3.sqlnosql.SqlFormat;

/**
 * A saved SQL connection: the database kind, its JDBC URL and the credentials.
 */
public class SqlConnectionDetails implements Serializable {

    /**
     * Serializable: all six fields, the password included, are written with the object.
     */
    private final UUID id;
    private final String name;
    private final SqlFormat sqlFormat;
    private final String uri;
    private final String user;
    private final String password;

    public SqlConnectionDetails(UUID id, String name, SqlFormat sqlFormat, String uri, String user, String password) {
        this.id = id;
        this.name = name;
        this.sqlFormat = sqlFormat;
        this.uri = uri;
        this.user = user;
        this.password = password;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    /** The JDBC URL. */
    public String getUri() {
        return uri;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The name, and with details the database kind and URL, for task titles and logs.
     */
    public String describe(boolean details) {
        // For example "Sales (MySQL, <url>)" with details, or just "Sales" without. The user and
        // password never appear.
        return details ? String.format("%s (%s, %s)", name, sqlFormat.getDisplayName(), uri) : name;
    }
}
