/*
 * Groups the servers of a replica set under a connection node. Its name comes from the replica set
 * name in the connection entry, and its server nodes are rebuilt from the driver's cluster
 * description.
 */
package t3.utils.tree;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.connman.ServerInfo;

/**
 * The servers of a replica set connection.
 */
public class ReplicaSetNode extends TreeNode {

    private final ConnectionNode parent;

    public ReplicaSetNode(ConnectionNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getParentNode() {
        return parent;
    }

    @Override
    public String getName() {
        return "Replica set " + getConnection().getConnectionEntry().getReplicaSetName();
    }

    /** The servers as the driver sees them now. */
    public List<ServerNode> getServers() {
        // New ServerNode objects are made on every call, so the same server gives a different node
        // each time.
        return getConnection().getClusterDescription().getServerDescriptions().stream()
            .map(d -> new ServerNode(new ServerInfo(d), this)).collect(Collectors.toList());
    }

}
