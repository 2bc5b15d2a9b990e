package t3.utils.importexport;

import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * The documents of one import source written into its target, on a worker thread.
 */
public class ImportOperation extends SampleRunner {

    public ImportOperation(DocumentSource source, Object sink) {
        super(source, sink);
    }
}
