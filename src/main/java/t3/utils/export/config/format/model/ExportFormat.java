/*
 * Lists the five kinds of output an export can produce, each with a fixed short title and a
 * one-line explanation that the getters return unchanged.
 */
package t3.utils.export.config.format.model;

/**
 * What an export unit writes: a title and a line of explanation for the wizard's choice.
 */
public enum ExportFormat {
    JSON("JSON", "Mongo shell JSON documents, optionally as an array"),
    CSV("CSV", "Comma-separated values, one document a row"),
    SQL("SQL", "An SQL script of INSERT statements"),
    MONGODUMP("mongodump", "BSON files written by the mongodump tool"),
    COLLECTION("Another collection", "Copy the documents into another collection");

    /**
     * The short label for the choice; descriptionExtra holds the longer explanation.
     */
    private final String descriptionTitle;
    private final String descriptionExtra;

    ExportFormat(String descriptionTitle, String descriptionExtra) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }
}
