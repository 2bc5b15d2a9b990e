package t3.utils.ssh;

import com.jcraft.jsch.Session;

import java.io.Closeable;
import java.io.IOException;

/**
 * A local port forwarded through an SSH server (JSch) to a remote host and port.
 */
public class SshTunnel implements Closeable {

    private final Session session;
    private final int localPort;

    /**
     * Package-private: only SshTunnelFactory makes tunnels, from a connected session.
     */
    SshTunnel(Session session, int localPort) {
        this.session = session;
        this.localPort = localPort;
    }

    public String getLocalHost() {
        // The factory binds the forward to the loopback address, so only this machine reaches it.
        return "127.0.0.1";
    }

    public int getLocalPort() {
        return localPort;
    }

    public boolean isOpen() {
        return session.isConnected();
    }

    @Override
    public void close() throws IOException {
        session.disconnect();
    }

}
