/*
 * Base class of the result types here, holding the shell output each result was produced from and
 * exposing it through getShellOutput.
 */
package t3.utils.exec.result;

import t3.utils.shell.ShellOutput;

public abstract class ExecutionResult {

    private final ShellOutput shellOutput;

    public ExecutionResult(ShellOutput shellOutput) {
        this.shellOutput = shellOutput;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    @Override
    public String toString() {
        return "ExecutionResult{" +
                ", shellOutput=" + shellOutput +
                '}';
    }
}
