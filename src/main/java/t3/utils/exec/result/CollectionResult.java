/*
 * Execution result holding a list of documents parsed from shell output, together with that
 * output; ResultParser fills the list with DocumentRecord objects, and the raw List type does not
 * check element types.
 */
package t3.utils.exec.result;

import java.util.List;

import t3.utils.shell.ShellOutput;

public final class CollectionResult extends ExecutionResult {

    private final List documents;

    public CollectionResult(List documents, ShellOutput shellOutput) {
        super(shellOutput);
        this.documents = documents;
    }

    public List getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "CollectionResult{" +
                "documents=" + documents +
                "} " + super.toString();
    }
}
