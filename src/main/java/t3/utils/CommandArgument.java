package t3.utils;

import java.util.Objects;

/**
 * One command-line argument of an external tool: a flag ("--gzip") or an option with its value
 * ("--db", "test"). Equal when name and value are equal.
 */
public final class CommandArgument {

    private final String name;

    private final String value;

    public CommandArgument(String name) {
        this(name, null);
    }

    public CommandArgument(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean hasValue() {
        // A flag has a null value; an option always carries one.
        return value != null;
    }

    @Override
    public boolean equals(Object other) {
        // A flag and an option of the same name differ, because the values are compared too.
        return other instanceof CommandArgument && name.equals(((CommandArgument) other).name)
                && Objects.equals(value, ((CommandArgument) other).value);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal arguments hash alike.
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // Gives "--gzip" for a flag and "--db test" for an option.
        return hasValue() ? name + " " + value : name;
    }
}
