/*
 * Execution result carrying one array parsed out of shell output, together with that output;
 * ResultParser builds it when editing is off or when the array holds an element that is not an
 * object.
 */
package t3.utils.exec.result;

import t3.utils.document.DocumentArray;
import t3.utils.shell.ShellOutput;

public final class ArrayResult extends ExecutionResult {

    private final DocumentArray arrayField;

    public ArrayResult(DocumentArray arrayField, ShellOutput output) {
        super(output);
        this.arrayField = arrayField;
    }

    public DocumentArray getArrayField() {
        return arrayField;
    }

    @Override
    public String toString() {
        return "ArrayResult{" +
                "arrayField=" + arrayField +
                "} " + super.toString();
    }
}
