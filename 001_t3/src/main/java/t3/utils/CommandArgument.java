package t3.utils;

import java.util.Objects;

/**
 * One command-line argument of an outside tool: a name such as "--host" and an optional value.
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
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommandArgument && name.equals(((CommandArgument) o).name) && Objects.equals(value, ((CommandArgument) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return hasValue() ? name + " " + value : name;
    }
}
