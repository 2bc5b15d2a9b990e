package t3.utils;

import t3.utils.document.DocumentElement;

/**
 * One match. document is the matched element, not the whole document; its record is the whole
 * document, _id included.
 */
public class SearchResult {
    String database;
    String collection;
    DocumentElement document;

    SearchResult(String database, String collection, DocumentElement document) {
        this.database = database;
        this.collection = collection;
        this.document = document;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public DocumentElement getDocument() {
        return document;
    }
}
