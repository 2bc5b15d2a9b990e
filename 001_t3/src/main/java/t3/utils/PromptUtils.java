package t3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of database and collection names typed by the user against MongoDB's naming rules.
 * An empty list means the name is valid.
 */
public final class PromptUtils {

    /** Characters MongoDB refuses in database names. */
    private static final String DATABASE_FORBIDDEN = "/\\. \"$*<>:|?";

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
        if (name == null || name.isEmpty()) {
            errors.add(subject + " must not be empty");
            return errors;
        }
        if (name.length() > DATABASE_MAX_LENGTH) {
            errors.add(subject + " must be shorter than 64 characters");
        }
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
        if (name.indexOf('$') >= 0 || name.indexOf(0) >= 0) {
            errors.add(subject + " must not contain '$' or a null character");
        }
        if (name.startsWith("system.")) {
            errors.add(subject + " must not start with 'system.'");
        }
        return errors;
    }

    private static String subject(String role, String kind) {
        return (role == null || role.isEmpty() ? "The " : "The " + role + " ") + kind + " name";
    }
}
