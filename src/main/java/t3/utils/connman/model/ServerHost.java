package t3.utils.connman.model;

/**
 * A host and port of a MongoDB server as the user entered it.
 */
public class ServerHost {

    private final String host;
    private final int port;

    /**
     * Stored as given, with no checks. A null host prints as "null:port".
     */
    public ServerHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** "host:port", as the command-line tools take it. */
    public String toHostString() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return toHostString();
    }

}
