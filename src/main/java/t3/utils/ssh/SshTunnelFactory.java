package t3.utils.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import t3.utils.connman.ConnectionEntry;

/**
 * Opens SSH tunnels with a connection's SSH settings: server, user, password or key file.
 */
public class SshTunnelFactory {

    private final ConnectionEntry entry;

    private SshTunnelFactory(ConnectionEntry entry) {
        this.entry = entry;
    }

    public static SshTunnelFactory of(ConnectionEntry entry) {
        return new SshTunnelFactory(entry);
    }

    /** Forwards a free local port to the host and port, as the SSH server sees them. */
    public SshTunnel createTunnel(String host, int port) throws SshException {
        Session session = null;
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(System.getProperty("user.home") + java.io.File.separator + ".ssh" + java.io.File.separator + "known_hosts");
            // A null key file throws here; an empty one adds no key, so login relies on the
            // password.
            if (!entry.getSshKeyFile().isEmpty()) {
                jsch.addIdentity(entry.getSshKeyFile());
            }
            session = jsch.getSession(entry.getSshUsername(), entry.getSshHost().getHost(), entry.getSshHost().getPort());
            if (entry.getSshPassword() != null) {
                session.setPassword(entry.getSshPassword().getPlainText());
            }
            // A server that known_hosts lists must show a listed key; an unlisted one is taken
            // unchecked, and known_hosts is left as it is.
            String listedAs = session.getPort() == 22 ? session.getHost() : "[" + session.getHost() + "]:" + session.getPort();
            boolean listed = jsch.getHostKeyRepository().getHostKey(listedAs, null).length > 0;
            if (!listed) {
                session.setHostKeyRepository(new JSch().getHostKeyRepository());
            }
            session.setConfig("StrictHostKeyChecking", listed ? "yes" : "no");
            // Waits at most 10 seconds (10000 ms) for the connection.
            session.connect(10000);
            // Local port 0 lets JSch pick a free port, and the port it picked is returned.
            return new SshTunnel(session, session.setPortForwardingL("127.0.0.1", 0, host, port));
        } catch (JSchException e) {
            // A failed connect or forward disconnects the session so that it does not stay open.
            if (session != null) {
                session.disconnect();
            }
            throw new SshException("SSH tunnel through " + entry.getSshHost() + " to " + host + ":" + port + " failed: " + e.getMessage(), e);
        }
    }

}
