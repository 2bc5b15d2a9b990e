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
            databases = new ArrayList<>();
            try {
                connection.getDatabaseNames().forEach(name -> databases.add(new DatabaseNode(this, name)));
            } catch (RuntimeException e) {
                Logger.error(e, "Listing the databases of " + getName() + " failed");
            }
        }
        return databases;
    }

    /** The node of the replica set's servers, or null when the connection is not to a replica set. */
    public ReplicaSetNode getReplicaSetNode() {
        if (replicaSetNode == null && connection.isReplicaSet()) {
            replicaSetNode = new ReplicaSetNode(this);
        }
        return replicaSetNode;
    }

}
