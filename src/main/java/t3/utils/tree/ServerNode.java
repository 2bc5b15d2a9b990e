/*
 * Holds the server info of one replica set member under its replica set node and uses the server's
 * address as its display name.
 */
package t3.utils.tree;

import t3.utils.connman.ServerInfo;

/**
 * One server of a replica set.
 */
public class ServerNode extends TreeNode {

    private final ServerInfo serverInfo;
    private final ReplicaSetNode parent;

    public ServerNode(ServerInfo serverInfo, ReplicaSetNode parent) {
        this.serverInfo = serverInfo;
        this.parent = parent;
    }

    @Override
    public TreeNode getParentNode() {
        return parent;
    }

    @Override
    public String getName() {
        return serverInfo.getAddress().toString();
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

}
