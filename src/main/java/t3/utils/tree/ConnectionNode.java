package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;

/**
 * The root node of an open connection; its children are the server's databases.
 */
public class ConnectionNode extends TreeNode {

    private final Connection connection;
    private List<DatabaseNode> databases;
    private ReplicaSetNode replicaSetNode;

    public ConnectionNode(Connection connection) {
        this.connection = connection;
    }

    @Override
    public TreeNode getParentNode() {
        return null;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public String getName() {
        return connection.getDisplayName();
    }

    /** The databases, asked of the server on the first call. */
    public List<DatabaseNode> getDatabases() {
        if (databases == null) {
            List<DatabaseNode> nodes = new ArrayList<>();
            // A failed listing is logged and leaves an empty list that is cached. Later calls do
            // not ask the server again.
            try {
                connection.getDatabaseNames().forEach(name -> nodes.add(new DatabaseNode(this, name)));
            } catch (RuntimeException e) {
                Logger.error(e, "Listing the databases of " + getName() + " failed");
            }
            databases = nodes;
        }
        return databases;
    }

    /** Takes in a database node built after the databases are listed, unless one has its name. */
    void add(DatabaseNode database) {
        // Before the first listing databases is null, and the node is not kept.
        if (databases != null && getDatabaseNode(database.getName()) == null) {
            databases.add(database);
        }
    }

    /** The listed database of that name, or null. */
    public DatabaseNode getDatabaseNode(String name) {
        // Lists the databases first if they have not been asked for yet.
        return getDatabases().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
    }

    public void removeDatabase(DatabaseNode database) {
        getDatabases().remove(database);
    }

    /** The node of the replica set's servers, or null when the connection is not to a replica set. */
    public ReplicaSetNode getReplicaSetNode() {
        // Built at most once. While the connection is not a replica set, each call asks again.
        if (replicaSetNode == null && connection.isReplicaSet()) {
            replicaSetNode = new ReplicaSetNode(this);
        }
        return replicaSetNode;
    }

}
