package t3.eldanex.gui.listeners;

import java.util.List;

import t3.utils.connman.Connection;
import t3.utils.docsview.CellBounds;
import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;
import t3.utils.model.CollectionInfo;
import t3.utils.model.DatabaseInfo;

/**
 * A tab showing documents: told of what the user does to them (the document menu's actions, cell edits, the
 * selection) and of renamed views.
 */
public interface DocumentViewListener {

    /**
     * path names the edited field in doc; type and value are its new type and value.
     */
    void onFieldEdited(DocumentElement doc, List list, int row, String path, FieldType type, Object value, CellBounds bounds);

    /**
     * path names the field taken out of doc.
     */
    void onFieldRemoved(DocumentElement doc, String path);

    /**
     * type and value are those of the value added to doc.
     */
    void onValueAdded(DocumentElement doc, FieldType type, Object value);

    void onInsertDocument();

    void onEditDocument();

    void onDeleteDocuments();

    void onCloneDocument();

    void onCopyDocuments();

    void onPasteDocuments();

    void onExportDocuments();

    void onImportDocuments();

    void onRefreshDocuments();

    void onCopyValue();

    void onCopyField();

    void onCopyPath();

    /**
     * False when nothing is selected.
     */
    void onSelectionChanged(boolean hasSelectedDocuments);

    void setShowDeed(boolean showDeed);

    /** A view was renamed to newName. */
    void onViewRenamed(Connection connection, DatabaseInfo database, CollectionInfo view, String newName);
}
