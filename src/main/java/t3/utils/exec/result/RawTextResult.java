/*
 * Execution result holding only the shell output, with no parsed structure; ResultParser adds it
 * first in every split and returns it alone when a query redirect cannot be built.
 */
package t3.utils.exec.result;

import t3.utils.shell.ShellOutput;

public class RawTextResult extends ExecutionResult {

    public RawTextResult(ShellOutput shellOutput) {
        super(shellOutput);
    }

    @Override
    public String toString() {
        return "RawTextResult{} " + super.toString();
    }
}
