/*
 * Pairs each JSON dialect with the label shown to users and the org.bson JsonMode used to write
 * it.
 */
package t3.utils.export;

import org.bson.json.JsonMode;

/**
 * The JSON dialects a document can be written in.
 */
public enum JsonFormat {
    JSON_MONGO_SHELL("mongo shell", JsonMode.SHELL),
    JSON_RELAXED("MongoDB Extended JSON (relaxed)", JsonMode.RELAXED),
    /**
     * The canonical dialect maps to JsonMode.EXTENDED.
     */
    JSON_CANONICAL("MongoDB Extended JSON (canonical)", JsonMode.EXTENDED);

    public final String userFriendlyString;
    public final JsonMode mode;

    JsonFormat(String userFriendlyString, JsonMode mode) {
        this.userFriendlyString = userFriendlyString;
        this.mode = mode;
    }
}
