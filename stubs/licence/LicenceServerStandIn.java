/*
 * Stand-in for the licence server, which can't be had. A tiny HTTP server on 127.0.0.1 that
 * refuses every request (sign-in start, login code, status refresh, trial extension) with 403.
 * It holds no key and issues no licence, token or certificate. Tests start it in-process and
 * point the program at it through the system property t3.licence.server.
 */
package licence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class LicenceServerStandIn implements AutoCloseable {

    private final HttpServer server;
    private volatile int requests;

    public LicenceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            byte[] body = "refused".getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL to give in t3.licence.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many requests it has refused. */
    public int requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
