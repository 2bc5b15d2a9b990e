package t3.utils.connman.direct;

import com.mongodb.ServerAddress;

/**
 * One server of a replica set or cluster, to be reached on its own rather than through the set.
 */
public class DirectConnection {

    private final ServerAddress address;

    /**
     * Holds the address only. Nothing is opened here.
     */
    public DirectConnection(ServerAddress address) {
        this.address = address;
    }

    public ServerAddress getAddress() {
        return address;
    }
}
