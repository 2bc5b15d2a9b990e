/*
 * Wires one JSON import: documents read from a JSON source pass through a masking context into a
 * sink that writes to the named collection with the given insertion mode. The wired run is
 * returned as an ImportOperation.
 */
package t3.utils.importexport;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.jobs.JobSupport;
import t3.utils.connman.client.ClientConnection;
import t3.utils.document.DocumentRecord;
import t3.utils.export.DataLocation;
import t3.utils.export.InsertionMode;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sources.JsonDocumentSource;

/**
 * Builds the import of one JSON source into a collection, masked as the view says.
 */
public final class JsonImports {

    private JsonImports() {
    }

    /**
     * The client is shared by every unit of the job, so the import leaves it open.
     */
    public static ImportOperation create(DataLocation source, ClientConnection target, String databaseName, String collectionName,
                                         InsertionMode insertionMode, MaskedFieldsView maskedFieldsView) {
        CollectionSink collection = new CollectionSink(target, databaseName, collectionName, insertionMode);
        // Only open and write are handed on to the collection sink; close is not overridden, so
        // the import does not close the collection sink through this wrapper.
        DocumentSink sink = new DocumentSink() {
            @Override
            public void open() {
                collection.open();
            }

            @Override
            public void write(DocumentRecord record) {
                collection.write(record);
            }
        };
        // The rules stay an empty list unless masking is on for the job and the view holds at
        // least one masked field; a null view therefore means no masking rules.
        List rules = new ArrayList<>();
        if (JobSupport.isDataMaskingEnabled() && maskedFieldsView != null && maskedFieldsView.getMaskedFieldCount() > 0) {
            rules = maskedFieldsView.getMaskedFields();
        }
        return new ImportOperation(new JsonDocumentSource(source), new MaskingContext(sink, rules, null));
    }
}
