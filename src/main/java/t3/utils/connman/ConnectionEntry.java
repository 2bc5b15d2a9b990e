/*
 * Holds the settings of one saved connection as mutable fields with defaults, read through getters
 * and, for what the edit dialog changes, written through setters. A random UUID string is its
 * identity, by which the store and ConnectionManager find it. forDirectConnection clones an entry
 * into a single-server variant with a fresh id. A null Password field means no secret. Read mode
 * and shell settings are not stored per entry but taken from AppSettings on each call, and
 * exportOsCertificate turns the platform's trusted certificate authorities into a temporary PEM
 * file.
 */
package t3.utils.connman;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import t3.utils.connman.model.ServerHost;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellSettings;

/**
 * The saved settings of one connection: name, hosts, authentication, TLS and SSH. The connection
 * store keeps these in a file; {@link Connection} opens a client from them.
 */
public class ConnectionEntry implements ConnectionDescriptor, Cloneable {

    /**
     * Each type carries an icon base name, which STANDALONE and DNS_SEEDLIST share. The edit
     * dialog lists these by ordinal, so their declaration order is the order shown there.
     */
    public enum Type {
        STANDALONE("OpenConnectionsTreeConnection"), REPLICA_SET("ReplicaSet"), SHARDED_CLUSTER("Server"), DNS_SEEDLIST("OpenConnectionsTreeConnection");

        private final String icon;

        Type(String icon) {
            this.icon = icon;
        }

        public boolean isReplicaSet() {
            return this == REPLICA_SET;
        }

        public boolean isDNSSeedlist() {
            return this == DNS_SEEDLIST;
        }

        /** The class-path image of the type. */
        public String getIconName() {
            // For example, REPLICA_SET gives t3/utils/Icons8/light/16x16/ReplicaSet.png.
            return "t3/utils/Icons8/light/16x16/" + icon + ".png";
        }
    }

    public enum AuthMethod {
        /**
         * NONE is the only value for which isAuthEnabled returns false.
         */
        NONE, SHA1, SHA256, LDAP, KERBEROS, X509
    }

    public enum CaMode {
        FROM_FILE, FROM_OS, ACCEPT_ANY
    }

    /** A saved secret, such as a password. */
    public static final class Password {
        private final String text;

        public Password(String text) {
            this.text = text;
        }

        public String getPlainText() {
            return text;
        }

        /** Hands the secret's characters to the user. */
        public void useChars(Consumer<char[]> user) {
            // A null secret is passed on as null rather than as an empty array. Otherwise
            // toCharArray makes a fresh array on each call, so the user may overwrite it without
            // touching the stored text.
            user.accept(text == null ? null : text.toCharArray());
        }
    }

    /**
     * Kept as a string and parsed by getId on each call; a new entry gets a random id.
     */
    private String id = UUID.randomUUID().toString();
    private String name = "";
    private Type type = Type.STANDALONE;
    private List<ServerHost> hosts = new ArrayList<>();
    private String replicaSetName = "";
    private String dnsSeedlistName = "";
    private AuthMethod authenticationMethod = AuthMethod.NONE;
    private String username = "";
    private Password password;
    private String authenticationDatabase = "";
    private String serviceName = "mongodb";
    private ReadPreference readPreference = ReadPreference.PRIMARY;
    private String readPreferenceTags = "";
    private ColorSettings colorSettings = new ColorSettings();
    private String folder = "";
    private boolean sslEnabled;
    private CaMode certificateAuthorityMode = CaMode.FROM_OS;
    private String caFile = "";
    private boolean allowInvalidHostnames;
    private String clientCertificateFile = "";
    private Password clientCertificatePassword;
    private boolean sshEnabled;
    private ServerHost sshHost;
    private String sshUsername = "";
    private Password sshPassword;
    private String sshKeyFile = "";
    private boolean ipv6;
    private boolean retryWrites = true;
    private boolean loadBalanced;

    public UUID getId() {
        return UUID.fromString(id);
    }

    /**
     * The hosts as host:port, comma-separated.
     */
    public String getServerAddress() {
        // Builds each item from the host's own host and port, e.g. two hosts give
        // "a:27017,b:27018"; an empty host list gives an empty string.
        return getHosts().stream().map(host -> host.getHost() + ":" + host.getPort()).collect(java.util.stream.Collectors.joining(","));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName(boolean withHosts) {
        if (!withHosts) {
            return name;
        }
        // A seed list entry shows its seed list name. Any other type shows the host list's
        // toString with brackets and spaces removed, i.e. the hosts joined by commas as their
        // toString renders them, such as "prod (h1,h2)".
        return name + " (" + (type.isDNSSeedlist() ? dnsSeedlistName : hosts.toString().replaceAll("[\\[\\] ]", "")) + ")";
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getDecoration() {
        return null;
    }

    /**
     * Returns the same value as getType.
     */
    public Type getConnectionType() {
        return type;
    }

    public void setConnectionType(Type type) {
        this.type = type;
    }

    public List<ServerHost> getHosts() {
        return hosts;
    }

    public void setHosts(List<ServerHost> hosts) {
        // Copies the list, so later changes to the caller's list do not reach the entry. getHosts,
        // by contrast, hands out the entry's own list.
        this.hosts = new ArrayList<>(hosts);
    }

    public ServerHost getStandaloneHost() {
        // Takes the first host; with an empty host list, ArrayList.get throws
        // IndexOutOfBoundsException.
        return hosts.get(0);
    }

    public List<ServerHost> getShardedClusterHosts() {
        return hosts;
    }

    public String getReplicaSetName() {
        return replicaSetName;
    }

    public void setReplicaSetName(String replicaSetName) {
        this.replicaSetName = replicaSetName;
    }

    public String getDnsSeedlistName() {
        return dnsSeedlistName;
    }

    public void setDnsSeedlistName(String dnsSeedlistName) {
        this.dnsSeedlistName = dnsSeedlistName;
    }

    public ConnectionScheme getScheme() {
        // Only DNS_SEEDLIST maps to the SRV scheme; every other type is STANDARD.
        return type.isDNSSeedlist() ? ConnectionScheme.SRV : ConnectionScheme.STANDARD;
    }

    public ReadPreference getReadPreference() {
        return readPreference;
    }

    /** The tag sets of a non-primary read preference, as a shell array literal such as [{dc: "east"}]; empty for none. */
    public String getReadPreferenceTags() {
        return readPreferenceTags;
    }

    public boolean isAuthEnabled() {
        return authenticationMethod != AuthMethod.NONE;
    }

    /** The Kerberos service name. */
    public String getServiceName() {
        return serviceName;
    }

    public AuthMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(AuthMethod authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean hasPassword() {
        return password != null;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Null clears the password, so hasPassword becomes false; any other string, even an empty
        // one, is wrapped.
        this.password = password == null ? null : new Password(password);
    }

    public String getAuthenticationDatabase() {
        return authenticationDatabase;
    }

    public void setAuthenticationDatabase(String authenticationDatabase) {
        this.authenticationDatabase = authenticationDatabase;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public CaMode getCertificateAuthorityMode() {
        return certificateAuthorityMode;
    }

    public String getCaFile() {
        return caFile;
    }

    /**
     * Writes the certificate authorities that the system trusts to a temporary PEM file, for tools
     * that take a CA file, and returns its path.
     */
    public String exportOsCertificate() throws IOException {
        StringBuilder pem = new StringBuilder();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The
            // accepted issuers of each X509 trust manager are then appended as PEM blocks.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    for (X509Certificate certificate : ((X509TrustManager) manager).getAcceptedIssuers()) {
                        pem.append("-----BEGIN CERTIFICATE-----\n")
                            .append(Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate.getEncoded()))
                            .append("\n-----END CERTIFICATE-----\n");
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            // Security errors are wrapped in IOException, so callers handle a single checked
            // exception.
            throw new IOException("Failed to read the system's certificate authorities", e);
        }
        // The file gets a random name in the temp directory and is removed when the JVM exits.
        // When no issuers are found, an empty file is still written and returned.
        Path file = Files.createTempFile("ca-", ".pem");
        file.toFile().deleteOnExit();
        Files.writeString(file, pem);
        return file.toString();
    }

    public boolean isAllowInvalidHostnames() {
        return allowInvalidHostnames;
    }

    public String getClientCertificateFile() {
        return clientCertificateFile;
    }

    public boolean hasClientCertificatePassword() {
        return clientCertificatePassword != null;
    }

    public Password getClientCertificatePassword() {
        return clientCertificatePassword;
    }

    public boolean isSshEnabled() {
        return sshEnabled;
    }

    public ServerHost getSshHost() {
        return sshHost;
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public Password getSshPassword() {
        return sshPassword;
    }

    public String getSshKeyFile() {
        return sshKeyFile;
    }

    public void setSsh(ServerHost sshHost, String sshUsername, String sshPassword, String sshKeyFile) {
        // SSH counts as enabled exactly when a host is given. A null host turns the tunnel off but
        // still stores the user, password and key file passed in.
        this.sshEnabled = sshHost != null;
        this.sshHost = sshHost;
        this.sshUsername = sshUsername;
        this.sshPassword = sshPassword == null ? null : new Password(sshPassword);
        this.sshKeyFile = sshKeyFile;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public boolean isRetryWrites() {
        return retryWrites;
    }

    public boolean isLoadBalanced() {
        return loadBalanced;
    }

    /** The read mode its collection tabs open in: a connection has none of its own, the program's applies. */
    public int getReadMode() {
        // Read from the application settings on every call, so a preference change applies to
        // later calls.
        return AppSettings.getInstance().getReadMode();
    }

    /** Whether its shell is the one of the preferences: always, a connection names none of its own. */
    public boolean usesGlobalShellSettings() {
        return true;
    }

    /** The shell that the shell sessions of this connection run: the one the preferences name. */
    public ShellSettings getShellSettings() {
        AppSettings settings = AppSettings.getInstance();
        // A new ShellSettings object is built from the current preferences on every call.
        return new ShellSettings(settings.getShellExecutable(), settings.getShellVersion());
    }

    @Override
    public String toString() {
        return getDisplayName(true);
    }

    public ColorSettings getColorSettings() {
        return colorSettings;
    }

    /** The folder the connection is listed under in the connection manager. */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * A new entry with this one's settings that connects straight to the one server (a replica set
     * member), with its own id and colour.
     */
    public ConnectionEntry forDirectConnection(t3.utils.connman.direct.DirectConnection server) {
        ConnectionEntry copy;
        try {
            // Object.clone makes a shallow copy that shares references such as the Password
            // objects and the host list. That is why the id, name, colour settings, type and hosts
            // are replaced below.
            copy = (ConnectionEntry) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone is not expected to throw here.
            throw new IllegalStateException(e);
        }
        copy.id = UUID.randomUUID().toString();
        // The name is this entry's name followed by the server's address in parentheses.
        copy.name = name + " (" + server.getAddress() + ")";
        copy.colorSettings = new ColorSettings();
        // The copy becomes STANDALONE with the member as its only host, so it connects to that
        // server alone.
        copy.type = Type.STANDALONE;
        copy.hosts = new ArrayList<>(List.of(new ServerHost(server.getAddress().getHost(), server.getAddress().getPort())));
        return copy;
    }
}
