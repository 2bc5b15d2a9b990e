package t3.utils.connman.cluster;

/**
 * One server of a sharded cluster, whose own status the server tabs show.
 */
public class ShardServer {

    private final String host;
    private final int port;

    public ShardServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
