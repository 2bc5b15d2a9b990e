/*
 * Holds the settings an SQL import reads when it turns rows into documents. Each setting is a
 * plain get/set pair that starts from the defaults below, and the setters store any value, null
 * included, without checking it.
 */
package t3.utils.export.sqlimport;

import t3.utils.document.ArrayCreationMode;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;

/**
 * How an SQL import turns rows into documents: nulls, conversion errors, joined rows, and whether
 * dotted field names make embedded documents.
 */
public class SqlImportOptions {

    /**
     * A new instance inserts nulls, aborts on a conversion error, uses MULTIPLE_ROWS_ONLY for
     * arrays, and has embedded documents on.
     */
    private NullHandling nullHandling = NullHandling.INSERT_NULL;
    private ErrorHandling errorHandling = ErrorHandling.ABORT;
    private ArrayCreationMode arrayCreation = ArrayCreationMode.MULTIPLE_ROWS_ONLY;
    private boolean embeddedDocumentsEnabled = true;

    public NullHandling getNullHandling() {
        return nullHandling;
    }

    public void setNullHandling(NullHandling nullHandling) {
        this.nullHandling = nullHandling;
    }

    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(ErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    public ArrayCreationMode getArrayCreation() {
        return arrayCreation;
    }

    public void setArrayCreation(ArrayCreationMode arrayCreation) {
        this.arrayCreation = arrayCreation;
    }

    public boolean isEmbeddedDocumentsEnabled() {
        return embeddedDocumentsEnabled;
    }

    public void setEmbeddedDocumentsEnabled(boolean embeddedDocumentsEnabled) {
        this.embeddedDocumentsEnabled = embeddedDocumentsEnabled;
    }
}
