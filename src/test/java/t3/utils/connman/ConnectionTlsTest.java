/*
 * Puts a TLS server socket that requires client certificates in front of a MongoServer and checks
 * that Connection applies an entry's TLS settings. start builds that front from a server key store
 * and a CA certificate used to check clients. An acceptor thread relays each accepted socket to
 * the MongoServer in both directions. saved makes entries by saving one with TLS on and then
 * editing connections.xml. The tests expect a working connection with the right files and a
 * ConnectionException when a certificate is not accepted.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;

/**
 * The driver's client takes the entry's TLS settings: the server (a TLS front of the stand-in that
 * asks for a client certificate) is reached with the entry's CA file and client certificate.
 */
class ConnectionTlsTest {

    private static MongoServer server;
    private static SSLServerSocket front;

    /**
     * Test files resolve against the working directory, so the tests must run from the project
     * root.
     */
    private static Path resource(String name) {
        return Path.of("src/test/resources/t3/utils/connman/tls", name).toAbsolutePath();
    }

    @BeforeAll
    static void start(@TempDir Path settings) throws Exception {
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
        KeyStore serverKey = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(resource("server.p12"))) {
            // The server's key and certificate, opened with the store password test.
            serverKey.load(in, "test".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKey, "test".toCharArray());
        KeyStore clients = KeyStore.getInstance(KeyStore.getDefaultType());
        // An empty key store that holds only the CA, so only client certificates issued by it pass
        // the handshake.
        clients.load(null, null);
        try (InputStream in = Files.newInputStream(resource("ca.pem"))) {
            clients.setCertificateEntry("ca", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(clients);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 0 takes any free port on the loopback address; entries read the real port from the
        // front.
        front = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Without a client certificate the handshake fails, which the second test relies on.
        front.setNeedClientAuth(true);
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    // Each client gets its own plain connection to the MongoServer, and the two
                    // pipes copy bytes each way until either side closes.
                    Socket backend = new Socket("127.0.0.1", server.getLocalAddress().getPort());
                    pipe(client, backend);
                    pipe(backend, client);
                } catch (Exception e) {
                    // a refused handshake or the closed front
                }
            }
        });
        // A daemon, so a thread blocked in accept can't keep the JVM alive after the tests.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                // Copies until end of stream; leaving the try closes both streams, which closes
                // both sockets, so the opposite pipe ends too.
                in.transferTo(out);
            } catch (Exception e) {
                // the other side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing the front makes accept throw, and the loop's isClosed check then ends the
        // acceptor.
        front.close();
        server.shutdownNow();
        // Cleared so later test classes don't save into this folder.
        System.clearProperty("t3.settings.folder");
    }

    /** A saved connection to the TLS front, with the TLS settings as connections.xml holds them. */
    private static ConnectionEntry saved(String caMode, String caFile, String clientCertificate) throws Exception {
        ConnectionEntry entry = new ConnectionEntry();
        // The front's port rather than the MongoServer's, so every byte passes through TLS.
        entry.setHosts(List.of(new ServerHost("127.0.0.1", front.getLocalPort())));
        entry.setName("tls " + caMode);
        entry.setSslEnabled(true);
        ConnectionStore.getInstance().save(entry);
        Path file = Path.of(System.getProperty("t3.settings.folder"), "connections.xml");
        // The edits need the saved file to hold exactly these elements: FROM_OS as the CA mode and
        // empty caFile and clientCertificateFile; if the format differs, replace changes nothing
        // and the entry keeps its defaults. A client certificate password of secret is added next
        // to the file.
        String xml = Files.readString(file, StandardCharsets.UTF_8)
                .replace("<certificateAuthorityMode>FROM_OS</certificateAuthorityMode>", "<certificateAuthorityMode>" + caMode + "</certificateAuthorityMode>")
                .replace("<caFile></caFile>", "<caFile>" + caFile + "</caFile>")
                .replace("<clientCertificateFile></clientCertificateFile>", "<clientCertificateFile>" + clientCertificate
                        + "</clientCertificateFile><clientCertificatePassword><text>secret</text></clientCertificatePassword>");
        Files.writeString(file, xml, StandardCharsets.UTF_8);
        // A fresh store parses the edited file, so the returned entry carries the edited settings.
        return new ConnectionStore(false).getEntry(entry.getId());
    }

    @Test
    void connectsWithTheEntrysCaFileAndClientCertificate() throws Exception {
        // The CA file that trusts the server, plus the client certificate the front asks for.
        Connection connection = new Connection(saved("FROM_FILE", resource("ca.pem").toString(), resource("client.pem").toString()));
        try {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            // A count of one shows the insert went through the relay and TLS to the server.
            assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
        } finally {
            connection.close();
        }
    }

    @Test
    void aServerOutsideTheCaFileOrNoClientCertificateIsRefused() throws Exception {
        // This CA file does not trust the server's certificate, so the client refuses the server.
        ConnectionEntry otherAuthority = saved("FROM_FILE", resource("other-ca.pem").toString(), resource("client.pem").toString());
        // close is reached only if construction succeeds; the expected failure comes from the
        // constructor.
        assertThrows(ConnectionException.class, () -> new Connection(otherAuthority).close());
        // With no client certificate, the front's demand for one makes the handshake fail.
        ConnectionEntry noClientCertificate = saved("ACCEPT_ANY", "", "");
        assertThrows(ConnectionException.class, () -> new Connection(noClientCertificate).close());
    }
}
