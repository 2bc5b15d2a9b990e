/*
 * Names a collection by its connection's UUID, its database name and its own name. The three
 * fields are final, and equality and the hash code use all of them.
 */
package t3.utils.export.target;

import java.util.Objects;
import java.util.UUID;

import t3.utils.export.DataLocation;

/**
 * A collection of a saved connection: the target of a unit that exports into a collection.
 */
public class CollectionRef implements DataLocation {

    private final UUID connectionId;
    private final String databaseName;
    private final String name;

    public CollectionRef(UUID connectionId, String databaseName, String name) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.name = name;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CollectionRef)) {
            return false;
        }
        CollectionRef that = (CollectionRef) o;
        // Objects.equals allows any part to be null. Two refs with the same database and
        // collection names but different connection ids are not equal.
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(databaseName, that.databaseName)
                && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, name);
    }

    @Override
    public String toString() {
        // The connection id is left out, so the same database and collection on two connections
        // print alike, for example sales.orders. A null part prints as null.
        return databaseName + "." + name;
    }
}
