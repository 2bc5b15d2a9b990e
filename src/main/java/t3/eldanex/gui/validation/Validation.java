package t3.eldanex.gui.validation;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

/**
 * A collection's validation rules: the validator (a query the documents must match), how strictly
 * it applies (off, strict, moderate) and what a failing write gets (error, warn). A read that
 * failed holds its error instead.
 */
public class Validation {

    /**
     * error is set only by the one-argument constructor, which leaves the validator, level and
     * action null, so a reader checks error before using the other three.
     */
    public final Document validator;
    public final String validationLevel;
    public final String validationAction;
    public final Throwable error;

    public Validation(final Document validator, final String validationLevel, final String validationAction) {
        this.validator = validator;
        this.validationLevel = validationLevel;
        this.validationAction = validationAction;
        this.error = null;
    }

    public Validation(final Throwable error) {
        this.validator = null;
        this.validationLevel = null;
        this.validationAction = null;
        this.error = error;
    }

    /** The collection's validation, from its options in listCollections (MongoDB's defaults where none is set). */
    public static Validation read(final MongoDatabase database, final String collectionName) {
        // The list is filtered to the one name; first() gives null when no collection of that name
        // exists.
        final Document collection = database.listCollections().filter(new Document("name", collectionName)).first();
        // A missing collection or missing options reads as an empty options document, so read then
        // returns an empty validator with the defaults instead of failing.
        final Document options = collection == null ? new Document() : collection.get("options", new Document());
        return new Validation(options.get("validator", new Document()), options.getString("validationLevel") != null
            ? options.getString("validationLevel") : "strict", options.getString("validationAction") != null ? options.getString("validationAction") : "error");
    }

    /** Sets the validation on the collection (collMod). */
    public void write(final MongoDatabase database, final String collectionName) {
        // All three settings are sent together; an empty validator document clears the rules.
        database.runCommand(new Document("collMod", collectionName).append("validator", validator)
            .append("validationLevel", validationLevel).append("validationAction", validationAction));
    }
}
