package t3.utils.connman.readpreference;

import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ReadPreference;
import t3.utils.connman.model.ServerHost;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;

/**
 * Works out where the outside shells and tools connect: the read preference, the members of a DNS
 * seed list, and SSH tunnels to the hosts.
 */
public final class ReadPreferenceResolver {

    private ReadPreferenceResolver() {
    }

    public static Optional<ReadPreference> resolve(ConnectionEntry entry) {
        // Empty when the entry has no read preference set.
        return Optional.ofNullable(entry.getReadPreference());
    }

    /** The hosts of the seed list's DNS SRV records (_mongodb._tcp.NAME). */
    public static List<ServerAddress> resolveSeedlistHosts(ConnectionEntry entry) {
        String name = "_mongodb._tcp." + entry.getDnsSeedlistName();
        Hashtable<String, String> env = new Hashtable<>();
        // Selects JNDI's DNS provider, so the SRV lookup goes to DNS.
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        List<ServerAddress> hosts = new ArrayList<>();
        try {
            Attribute records = new InitialDirContext(env).getAttributes(name, new String[]{"SRV"}).get("SRV");
            // A name without SRV records gives an empty list, not an error.
            if (records != null) {
                NamingEnumeration<?> all = records.getAll();
                while (all.hasMore()) {
                    // priority weight port target
                    String[] parts = all.next().toString().split(" ");
                    // The record "0 5 27017 node1.local." gives host node1.local and port 27017.
                    // The trailing root dot is stripped.
                    hosts.add(new ServerAddress(parts[3].replaceAll("\\.$", ""), Integer.parseInt(parts[2])));
                }
            }
        } catch (NamingException e) {
            // Lookup failures become unchecked, with the queried name in the message.
            throw new IllegalStateException("DNS seed list " + name + " could not be resolved: " + e.getMessage(), e);
        }
        return hosts;
    }

    /** Opens a tunnel to each host; hosts that can't be reached are left out. */
    public static List<SshTunnel> openSshTunnels(ConnectionEntry entry, List<ServerHost> hosts) {
        // Failures are only logged, so the result can be shorter than hosts and its positions need
        // not match theirs.
        List<SshTunnel> tunnels = new ArrayList<>();
        for (ServerHost host : hosts) {
            try {
                tunnels.add(SshTunnelFactory.of(entry).createTunnel(host.getHost(), host.getPort()));
            } catch (SshException e) {
                Logger.warn(e, "No tunnel to {}", host);
            }
        }
        return tunnels;
    }
}
