/*
 * Holds an ordered list of command arguments that can be added, iterated or streamed, and reads
 * the unit's state from them by argument name. Every query takes the first argument with the given
 * name, so a later argument with the same name is ignored. Without --db the unit counts as
 * all-database; with --db but no --collection it is database-level.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import t3.utils.CommandArgument;

/**
 * The mongorestore arguments of a BSON import unit (--archive, --gzip, --db, --collection and the
 * chosen restore flags), and what they say of the unit.
 */
public class FormatOptionsList implements Iterable<CommandArgument> {

    private final List<CommandArgument> arguments = new ArrayList<>();

    public FormatOptionsList() {
    }

    public FormatOptionsList(List<CommandArgument> arguments) {
        this.arguments.addAll(arguments);
    }

    public List<CommandArgument> getArguments() {
        // Returns the live list, so changes made through it alter this object; getToolArguments
        // returns the same list.
        return arguments;
    }

    public List<CommandArgument> getToolArguments() {
        return arguments;
    }

    public void add(CommandArgument argument) {
        arguments.add(argument);
    }

    public void addArgument(CommandArgument argument) {
        arguments.add(argument);
    }

    public void addArguments(List<CommandArgument> arguments) {
        this.arguments.addAll(arguments);
    }

    @Override
    public Iterator<CommandArgument> iterator() {
        return arguments.iterator();
    }

    public Stream<CommandArgument> stream() {
        return arguments.stream();
    }

    private Optional<CommandArgument> find(String name) {
        // Names must match exactly, case included, and the first match wins when a name repeats.
        return stream().filter(argument -> argument.getName().equals(name)).findFirst();
    }

    /**
     * The archive to restore is not chosen yet (no --archive).
     */
    public boolean isPending() {
        // Pending means exactly that no --archive argument is present.
        return !isArchive();
    }

    public boolean isArchive() {
        return find("--archive").isPresent();
    }

    public boolean isStopOnError() {
        return find("--stopOnError").isPresent();
    }

    public String getDatabaseFilter() {
        // Gives the value of --db, or null when it is absent; getSourceDatabase returns the same
        // value.
        return find("--db").map(CommandArgument::getValue).orElse(null);
    }

    public String getSourceDatabase() {
        return getDatabaseFilter();
    }

    public String getSourceCollection() {
        return find("--collection").map(CommandArgument::getValue).orElse(null);
    }

    public boolean isAllDatabases() {
        return getDatabaseFilter() == null;
    }

    public boolean isDatabaseLevel() {
        // Example: --db shop alone is database-level; adding --collection orders makes it a
        // collection unit instead.
        return getDatabaseFilter() != null && getSourceCollection() == null;
    }
}
