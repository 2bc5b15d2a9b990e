package t3.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.connman.Connection;
import t3.utils.connman.version.MongoVersion;

/**
 * Checks of database and collection names typed by the user against MongoDB's naming rules.
 * An empty list means the name is valid.
 */
public final class PromptUtils {

    /** Characters MongoDB refuses in database names. */
    private static final String DATABASE_FORBIDDEN = "/\\. \"$*<>:|?";

    /**
     * Names of 64 or more characters are refused, as the message below says.
     */
    private static final int DATABASE_MAX_LENGTH = 63;

    private PromptUtils() {
    }

    public static List<String> validate(String databaseName) {
        return validateDatabaseName(databaseName);
    }

    public static List<String> validateDatabaseName(String name) {
        return databaseErrors(name, "");
    }

    public static List<String> validateCollectionName(String name) {
        return collectionErrors(name, "");
    }

    /**
     * The role ("target", "source") is named in each message.
     */
    public static List<String> databaseErrors(String name, String role) {
        List<String> errors = new ArrayList<>();
        String subject = subject(role, "database");
        // An empty name gives only this error; the other checks are skipped.
        if (name == null || name.isEmpty()) {
            errors.add(subject + " must not be empty");
            return errors;
        }
        if (name.length() > DATABASE_MAX_LENGTH) {
            errors.add(subject + " must be shorter than 64 characters");
        }
        // At most one error for forbidden characters, however many occur.
        for (char c : name.toCharArray()) {
            if (c == 0 || DATABASE_FORBIDDEN.indexOf(c) >= 0) {
                errors.add(subject + " must not contain any of /\\. \"$*<>:|? or a null character");
                break;
            }
        }
        return errors;
    }

    public static List<String> collectionErrors(String name, String role) {
        List<String> errors = new ArrayList<>();
        String subject = subject(role, "collection");
        if (name == null || name.isEmpty()) {
            errors.add(subject + " must not be empty");
            return errors;
        }
        // indexOf(0) looks for the null character (code 0), not the digit.
        if (name.indexOf('$') >= 0 || name.indexOf(0) >= 0) {
            errors.add(subject + " must not contain '$' or a null character");
        }
        // Only the prefix is checked: "system" alone passes.
        if (name.startsWith("system.")) {
            errors.add(subject + " must not start with 'system.'");
        }
        return errors;
    }

    /**
     * "db.collection" must fit the server's namespace limit: 255 bytes from MongoDB 4.4, 120 before.
     */
    public static Optional<String> checkNamespace(Connection connection, String database, String collection) {
        // Without a connection the 120-byte limit applies.
        int limit = connection != null && connection.isVersionAtLeast(MongoVersion.of(4, 4)) ? 255 : 120;
        // Counted in UTF-8 bytes, not characters, so "é" counts 2. For example, "shop.orders" is
        // 11 bytes.
        int length = (database + "." + collection).getBytes(StandardCharsets.UTF_8).length;
        return length > limit ? Optional.of("The namespace " + database + "." + collection + " is longer than " + limit + " bytes")
                : Optional.empty();
    }

    /**
     * Documents cannot be imported into a view: an error when the target name is a view of the
     * database, as far as the connection has loaded its names.
     */
    public static Optional<String> existingCollectionError(Connection connection, String database, String collection) {
        // With no connection or no database, or when the connection gives no list, there is no
        // error.
        List<String> views = connection == null || database == null ? null : connection.getViewNames(database);
        return views != null && views.contains(collection)
                ? Optional.of(database + "." + collection + " is a view; documents cannot be imported into a view")
                : Optional.empty();
    }

    private static String subject(String role, String kind) {
        // For example, role "target" and kind "database" give "The target database name"; an empty
        // role gives "The database name".
        return (role == null || role.isEmpty() ? "The " : "The " + role + " ") + kind + " name";
    }
}
