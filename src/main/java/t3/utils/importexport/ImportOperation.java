package t3.utils.importexport;

import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * An import's run of documents from its source into the target collection.
 */
public class ImportOperation extends SampleRunner {

    /**
     * JsonImports passes a MaskingContext wrapping the sink, not the sink itself.
     */
    public ImportOperation(DocumentSource source, Object sink) {
        super(source, sink);
    }
}
