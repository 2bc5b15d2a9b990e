package t3.eldanex.gui.reschema;

/**
 * Checks the name of the collection a reschema unit writes.
 */
public class ReschemaValidator {

    /** Why the name can't be a target collection, or null when it can. */
    public String validate(final String collectionName) {
        // A null or blank name gets the prompt to enter one, not the invalid-name message.
        if (collectionName == null || collectionName.isBlank()) {
            return "Enter the name of the target collection.";
        }
        // MongoDB reserves "$" in collection names and the "system." prefix.
        if (collectionName.contains("$") || collectionName.startsWith("system.")) {
            return "'" + collectionName + "' is not a valid collection name.";
        }
        return null;
    }
}
