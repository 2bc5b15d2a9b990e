package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;

import t3.utils.CommandArgument;

/**
 * The mongorestore arguments of an archive or dump import; what it restores follows from them.
 */
public class FormatOptionsList {

    private final List<CommandArgument> arguments;

    public FormatOptionsList(List<CommandArgument> arguments) {
        this.arguments = new ArrayList<>(arguments);
    }

    public List<CommandArgument> getToolArguments() {
        return arguments;
    }

    private CommandArgument find(String name) {
        return arguments.stream().filter(argument -> argument.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean isStopOnError() {
        return find("--stopOnError") != null;
    }

    public boolean isArchive() {
        return find("--archive") != null;
    }

    public String getSourceDatabase() {
        return find("--db") == null ? null : find("--db").getValue();
    }

    public String getSourceCollection() {
        return find("--collection") == null ? null : find("--collection").getValue();
    }

    public boolean isAllDatabases() {
        return getSourceDatabase() == null;
    }

    public boolean isDatabaseLevel() {
        return getSourceDatabase() != null && getSourceCollection() == null;
    }
}
