/*
 * The three kinds of hint an IndexHintComposite can produce.
 */
package app.eldanex.gui;

enum IndexHintType {

    COLLECTION_SCAN,

    INDEX_NAME,

    INDEX_SPEC_DOC
}
