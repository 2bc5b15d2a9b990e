package app.tool;

import java.nio.file.Path;

import t3.utils.CommandArgument;

/**
 * An argument names an option that the executable did not list in its help output.
 */
public class OptionException extends ToolException {

    /**
     * ToolException is unchecked, so createArg throws this without a throws clause.
     */
    public OptionException(CommandArgument arg, Path executable) {
        super("Option " + arg.getName() + " is not supported by " + executable);
    }
}
