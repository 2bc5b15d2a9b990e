// Stand-in for a MongoDB server: a launcher of the in-memory server de.bwaldvogel:mongo-java-server
// (Maven Central), which speaks MongoDB's wire protocol. The tests start it in-process on a free
// loopback port; README.md says how to start it on a port of this machine.
package mongo;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;

public final class MongoStandIn {

    private MongoStandIn() {
    }

    /** Starts a server on a free loopback port; its address is {@code server.getLocalAddress()}. */
    public static MongoServer start() {
        MongoServer server = new MongoServer(new AdminBackend());
        server.bind("127.0.0.1", 0);
        return server;
    }

    /** Usage: MongoStandIn [port, default 27017]. Runs until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new AdminBackend());
        server.bind("127.0.0.1", port);
        InetSocketAddress address = server.getLocalAddress();
        System.out.println("MongoDB stand-in listening on " + address.getHostString() + ":" + address.getPort());
        Thread.currentThread().join();
    }

}
