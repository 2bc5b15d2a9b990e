/*
 * Collects command-line arguments for one connection and launches the executor with them.
 * Arguments added through add, addAll, the MongoOption helpers and argSetter are rebuilt by the
 * executor's copyArg, so each name is checked against the options the executable supports. addRaw
 * skips that check. run hands the executor the arguments as a list in insertion order, together
 * with the stored connection.
 */
package app.tool;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.CommandArgument;
import t3.utils.connman.ConnectionEntry;

public final class CommandBuilder {

    private final ToolExecutor executor;
    /**
     * A LinkedHashSet keeps first-insertion order, so arguments reach the command line in the
     * order they were added, and an argument equal to one already stored is not added a second
     * time.
     */
    private final LinkedHashSet<CommandArgument> args = new LinkedHashSet<>();
    private final ConnectionEntry connection;

    CommandBuilder(ToolExecutor shellExecutable, ConnectionEntry connection) {
        this.executor = shellExecutable;
        this.connection = connection;
    }

    public ShellProcess run() throws ToolException {
        return executor.execute(connection, args.stream().collect(Collectors.toList()));
    }

    private boolean contains(CommandArgument arg) {
        return args.contains(arg);
    }

    /**
     * With disregardValue set, any stored argument with the same name matches, whatever its value;
     * otherwise an equal argument must be present.
     */
    private boolean hasFlag(CommandArgument arg, boolean disregardValue) {
        if (disregardValue) {
            return args.stream()
                    .map(CommandArgument::getName)
                    .anyMatch(arg.getName()::equals);
        } else {
            return contains(arg);
        }
    }

    public CommandBuilder add(CommandArgument arg) {
        // copyArg throws OptionException when the executable does not list the argument's name,
        // and in that case nothing is stored.
        args.add(executor.copyArg(arg));
        return this;
    }

    public CommandBuilder addAll(Collection<CommandArgument> args) {
        if (args != null) {
            args.forEach(this::add);
        }

        return this;
    }

    /**
     * Only for options that take a value; a flag-only option is rejected with ToolException before
     * anything is added.
     */
    public CommandBuilder add(MongoOption option, String value) {
        if (!option.takesArgs()) {
            throw new ToolException("Option " + option + " does not take an argument");
        }
        CommandArgument arg = new CommandArgument(option.getFlag(), value);
        add(arg);
        return this;
    }

    public CommandBuilder addFlag(MongoOption option) {
        if (option.takesArgs()) {
            throw new ToolException("Option " + option + " requires an argument");
        }
        CommandArgument arg = new CommandArgument(option.getFlag());
        add(arg);
        return this;
    }

    /**
     * Stored as given, without the supported-option check that add applies.
     */
    public CommandBuilder addRaw(String arg) {
        args.add(new CommandArgument(arg));
        return this;
    }

    private boolean supports(String name) {
        return executor.supports(name);
    }

    public boolean isSupported(MongoOption arg) {
        return supports(arg.getFlag());
    }

    /**
     * An OptionException raised while building or matching the probe argument is reported as the
     * option being absent.
     */
    public boolean isPresent(MongoOption arg) {
        try {
            return hasFlag(new CommandArgument(arg.getFlag()), true);
        } catch (OptionException ex) {
            return false;
        }
    }

    /**
     * Each string passed to the returned consumer becomes a value for this option through
     * add(MongoOption, String), with the same checks.
     */
    public Consumer<String> argSetter(MongoOption arg) {
        return s -> add(arg, s);
    }

    @Override
    public String toString() {
        return "Builder: " + args;
    }
}
