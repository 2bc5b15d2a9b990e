/*
 * Construction builds the driver settings step by step from the entry: host addresses (resolved or
 * tunnelled), cluster options, TLS, retry, read preference and credential. A buildInfo call then
 * both proves the server answers and records its version. Two maps hold the shared state: contents
 * keeps each database's listCollections documents, and indexes keeps index names per
 * "db.collection". The getters read these maps, the load methods fill them in the foreground or on
 * daemon threads, and the tree-change methods edit them in place so the tree needs no reload.
 * After close, the client and tunnels are released and the listeners are told.
 */
package t3.utils.connman;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.event.ClusterDescriptionChangedEvent;
import com.mongodb.event.ClusterListenerAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.ServerHost;
import t3.utils.connman.version.MongoVersion;
import t3.utils.settings.AppSettings;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;

/**
 * An open connection to a MongoDB server: a client of the MongoDB Java driver built from a
 * {@link ConnectionEntry}, through SSH tunnels where the entry asks for them. It caches the names
 * the connection tree shows; the load methods return cached names at once, or load them in the
 * background, return null and call back (with null, or the error) when the names are in.
 */
public class Connection {

    private final ConnectionEntry entry;
    private final MongoClient client;
    /**
     * Filled while the constructor opens one tunnel per host, and emptied by closeTunnels.
     */
    private final List<SshTunnel> tunnels = new ArrayList<>();
    /**
     * Not final, because setServerVersion may replace it when the server did not report a version.
     */
    private MongoVersion version;
    /**
     * Copy-on-write lists let listeners be added while the driver's thread iterates them.
     */
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * Told by close that the connection ended.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /** listCollections replies per database. */
    private final Map<String, List<Document>> contents = new ConcurrentHashMap<>();
    /** Index names per "db.collection". */
    private final Map<String, List<String>> indexes = new ConcurrentHashMap<>();
    /** The server's database names as last listed, with the tree's changes since. */
    private volatile List<String> databaseNames;
    /**
     * Volatile, because close may run on one thread while isConnected is read on another.
     */
    private volatile boolean closed;

    /**
     * Opens the client and asks the server for its version.
     *
     * @throws ConnectionException when a host is unknown, the server does not answer or refuses
     *             the credentials
     */
    public Connection(ConnectionEntry entry) throws ConnectionException {
        this.entry = entry;
        List<ServerAddress> addresses = new ArrayList<>();
        try {
            // A DNS seed list ignores the host list, so no address is built or tunnelled.
            // Otherwise each host becomes a local tunnel end or a checked address.
            for (ServerHost host : entry.getConnectionType().isDNSSeedlist() ? Collections.<ServerHost>emptyList() : entry.getHosts()) {
                addresses.add(entry.isSshEnabled() ? openTunnel(host) : resolve(host));
            }
        } catch (ConnectionException e) {
            // Tunnels opened for earlier hosts are closed before rethrowing, so a failure at the
            // second host leaves no forwarded port from the first.
            closeTunnels();
            throw e;
        }
        MongoClientSettings.Builder settings = MongoClientSettings.builder();
        if (entry.getConnectionType().isDNSSeedlist()) {
            // With the srv scheme the driver finds the hosts from the name's DNS records.
            settings.applyConnectionString(new ConnectionString("mongodb+srv://" + entry.getDnsSeedlistName()));
        } else {
            settings.applyToClusterSettings(b -> {
                b.hosts(addresses);
                // The replica set name is required only when one is entered. An empty name leaves
                // the driver to accept whatever set it finds.
                if (entry.getConnectionType().isReplicaSet() && !entry.getReplicaSetName().isEmpty()) {
                    b.requiredReplicaSetName(entry.getReplicaSetName());
                }
            });
        }
        // This adds to the same cluster builder as above. The 10-second selection timeout bounds
        // how long the buildInfo call below waits for a server that does not answer. Every cluster
        // description change is forwarded to changeListeners.
        settings.applyToClusterSettings(b -> b.serverSelectionTimeout(10, TimeUnit.SECONDS).addClusterListener(new ClusterListenerAdapter() {
            @Override
            public void clusterDescriptionChanged(ClusterDescriptionChangedEvent event) {
                changeListeners.forEach(Runnable::run);
            }
        }));
        settings.applyToSslSettings(b -> b.enabled(entry.isSslEnabled()).invalidHostNameAllowed(entry.isAllowInvalidHostnames()));
        if (entry.isSslEnabled()) {
            try {
                // The SSL context is built only when TLS is on. If it fails, the client does not
                // exist yet, so only the tunnels need closing.
                javax.net.ssl.SSLContext context = TlsSettings.createContext(entry);
                settings.applyToSslSettings(b -> b.context(context));
            } catch (IOException | java.security.GeneralSecurityException e) {
                closeTunnels();
                throw new ConnectionException("Unable to use the TLS settings of " + entry.getDisplayName(true) + ": " + e.getMessage(), e);
            }
        }
        settings.retryWrites(entry.isRetryWrites());
        // The read preference goes through its URI form, the name the driver's valueOf parses.
        settings.readPreference(com.mongodb.ReadPreference.valueOf(entry.getReadPreference().toUriString()));
        MongoCredential credential = credential(entry);
        if (credential != null) {
            settings.credential(credential);
        }
        client = MongoClients.create(settings.build());
        try {
            // This is the first command sent. If it fails, close() releases the client and tunnels
            // before the error is wrapped.
            Document buildInfo = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
            // versionArray is a list of integers such as [4, 4, 1, 0].
            version = MongoVersion.of(buildInfo.getList("versionArray", Integer.class));
        } catch (MongoException e) {
            close();
            throw new ConnectionException("Unable to connect to " + entry.getDisplayName(true) + ": " + e.getMessage(), e);
        }
    }

    private static ServerAddress resolve(ServerHost host) throws ConnectionException {
        try {
            // The lookup only makes an unknown name fail early with a clear message. The address
            // keeps the host name, not the looked-up IP.
            InetAddress.getByName(host.getHost());
        } catch (UnknownHostException e) {
            throw new ConnectionException("Unknown host: " + host.getHost(), e);
        }
        return new ServerAddress(host.getHost(), host.getPort());
    }

    /** Forwards a free local port through the entry's SSH server to the host. */
    private ServerAddress openTunnel(ServerHost host) throws ConnectionException {
        try {
            SshTunnel tunnel = SshTunnelFactory.of(entry).createTunnel(host.getHost(), host.getPort());
            tunnels.add(tunnel);
            // The client connects to the tunnel's local end instead of the remote host.
            return new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort());
        } catch (SshException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    private static MongoCredential credential(ConnectionEntry entry) {
        // An empty authentication database falls back to "admin". Without a stored password an
        // empty char array is passed.
        String authDb = entry.getAuthenticationDatabase().isEmpty() ? "admin" : entry.getAuthenticationDatabase();
        char[] password = entry.hasPassword() ? entry.getPassword().getPlainText().toCharArray() : new char[0];
        switch (entry.getAuthenticationMethod()) {
            case SHA1:
                return MongoCredential.createScramSha1Credential(entry.getUsername(), authDb, password);
            case SHA256:
                return MongoCredential.createScramSha256Credential(entry.getUsername(), authDb, password);
            case LDAP:
                // LDAP authenticates with the PLAIN mechanism against "$external", whatever
                // authentication database is set.
                return MongoCredential.createPlainCredential(entry.getUsername(), "$external", password);
            case KERBEROS:
                // Kerberos sends no password; the entry's service name goes in as a mechanism
                // property.
                return MongoCredential.createGSSAPICredential(entry.getUsername()).withMechanismProperty(MongoCredential.SERVICE_NAME_KEY, entry.getServiceName());
            case X509:
                // An empty user name becomes null, leaving the name to come from the client
                // certificate.
                return MongoCredential.createMongoX509Credential(entry.getUsername().isEmpty() ? null : entry.getUsername());
            default:
                // Other methods give no credential, so the client connects without authenticating.
                return null;
        }
    }

    public UUID getId() {
        return entry.getId();
    }

    public String getName() {
        return entry.getName();
    }

    public String getDisplayName() {
        return entry.getDisplayName(true);
    }

    public ConnectionEntry getConnectionEntry() {
        return entry;
    }

    public MongoClient getClient() {
        return client;
    }

    public MongoDatabase getDatabase(String name) {
        return client.getDatabase(name);
    }

    /**
     * Whether the other connection reaches the same hosts.
     */
    public boolean isSameServer(Connection other) {
        // Compares the entries' server addresses, so two different entries pointing at the same
        // hosts count as the same server.
        return other != null && entry.getServerAddress().equals(other.getConnectionEntry().getServerAddress());
    }

    public boolean isVersionAtLeast(MongoVersion required) {
        // An equal version passes, because compareTo returns 0.
        return version.compareTo(required) >= 0;
    }

    /** Whether the server told its version, or the user entered it. */
    public boolean isServerVersionKnown() {
        return version != null;
    }

    public MongoVersion getServerVersion() {
        return version;
    }

    /** The version the user entered for a server that did not tell it. */
    public void setServerVersion(MongoVersion version) {
        this.version = version;
    }

    /** The settings the connection's tabs run with: a connection has none of its own, the program's apply. */
    public AppSettings getSettings() {
        // Returns the program-wide instance, the same for every connection.
        return AppSettings.getInstance();
    }

    public boolean isReplicaSet() {
        // Reads the driver's current view of the cluster. Before discovery finishes its type may
        // not yet be REPLICA_SET.
        return getClusterDescription().getType() == ClusterType.REPLICA_SET;
    }

    public ClusterDescription getClusterDescription() {
        return client.getClusterDescription();
    }

    /** The listener runs, on the driver's thread, whenever the servers' states change. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public List<String> getDatabaseNames() {
        // Each call asks the server and replaces the cache. The copy-on-write list lets
        // databaseAdded and databaseRemoved edit it while others read.
        databaseNames = client.listDatabaseNames().into(new CopyOnWriteArrayList<>());
        return databaseNames;
    }

    public List<String> getCachedDatabaseNames() {
        // Only the first call goes to the server, and it runs on the caller's thread.
        return databaseNames == null ? getDatabaseNames() : databaseNames;
    }

    public MetadataCache getMetadataCache() {
        // A new MetadataCache is built over the index-name map on each call.
        return new MetadataCache(indexes);
    }

    public boolean isConnected() {
        return !closed;
    }

    // Cache updates after the tree changed the server

    public void databaseAdded(String db) {
        // The name list is edited only once it has been loaded, and a name already present is not
        // added again.
        if (databaseNames != null && !databaseNames.contains(db)) {
            databaseNames.add(db);
        }
        // A new database is known to be empty, so an empty list marks its contents as loaded and
        // later loads skip the server. An entry already there is kept.
        contents.putIfAbsent(db, new CopyOnWriteArrayList<>());
    }

    public void databaseRemoved(String db) {
        if (databaseNames != null) {
            databaseNames.remove(db);
        }
        contents.remove(db);
        // The prefix includes the dot, so removing "shop" drops "shop.orders" but not
        // "shopping.orders".
        indexes.keySet().removeIf(key -> key.startsWith(db + "."));
    }

    public void collectionAdded(String db, String collection, List<String> indexNames) {
        // The collection joins contents only if that database was loaded. Its index names are
        // stored either way.
        entryAdded(db, new Document("name", collection).append("type", "collection"));
        indexes.put(db + "." + collection, new ArrayList<>(indexNames));
    }

    public void collectionRemoved(String db, String collection) {
        entryRemoved(db, collection);
        indexes.remove(db + "." + collection);
    }

    public void collectionRenamed(String db, String oldName, String newName) {
        List<Document> docs = contents.get(db);
        if (docs != null) {
            // Documents are mutable, so the cached entry is renamed in place.
            docs.stream().filter(d -> oldName.equals(d.getString("name"))).forEach(d -> d.put("name", newName));
        }
        // The index list moves to the new key, so it is not lost or fetched again.
        List<String> names = indexes.remove(db + "." + oldName);
        if (names != null) {
            indexes.put(db + "." + newName, names);
        }
    }

    public void viewAdded(String db, ViewInfo view) {
        // Built in the listCollections shape, with viewOn under options, so getViewInfo and
        // getViewOptions read it like a loaded view.
        entryAdded(db, new Document("name", view.name).append("type", "view").append("options", new Document("viewOn", view.viewOn)));
    }

    public void viewRemoved(String db, String view) {
        entryRemoved(db, view);
    }

    /** A bucket is its .files and .chunks collections. */
    public void gridFsBucketAdded(String db, String bucket) {
        // Both collections are added, so getBucketNames finds the pair and lists the bucket.
        entryAdded(db, new Document("name", bucket + ".files").append("type", "collection"));
        entryAdded(db, new Document("name", bucket + ".chunks").append("type", "collection"));
    }

    public void dropGridFsBucket(String db, String bucket) {
        GridFSBuckets.create(getDatabase(db), bucket).drop();
    }

    /** The view's options (viewOn, pipeline, collation) as listCollections gave them; null when not loaded. */
    public Document getViewOptions(String db, String view) {
        // Returns null both when the database is not loaded and when no entry has that name.
        return contents.getOrDefault(db, Collections.emptyList()).stream().filter(d -> view.equals(d.getString("name")))
            .findFirst().map(d -> d.get("options", Document.class)).orElse(null);
    }

    private void entryAdded(String db, Document entry) {
        List<Document> docs = contents.get(db);
        if (docs != null) {
            // Any entry with the same name is removed first, so adding twice leaves one.
            entryRemoved(db, entry.getString("name"));
            docs.add(entry);
        }
    }

    private void entryRemoved(String db, String name) {
        List<Document> docs = contents.get(db);
        if (docs != null) {
            docs.removeIf(d -> name.equals(d.getString("name")));
        }
    }

    /** Cached collection names of the database, null when none are loaded. */
    public List<String> getCollectionNames(String db, boolean includeSystem) {
        // With includeSystem false, names starting with "system." are left out. Results are
        // sorted, and null means not loaded.
        return names(db, d -> "collection".equals(d.getString("type")) && (includeSystem || !d.getString("name").startsWith("system.")));
    }

    public List<String> loadCollectionNames(String db, boolean includeSystem, Consumer<Throwable> callback, boolean inBackground) {
        return load(db, callback, inBackground, () -> getCollectionNames(db, includeSystem));
    }

    /**
     * Loads all of the database's names for its folders (collections, views, system collections,
     * buckets) again, in the background, and calls back: a copy reads the names as they are now.
     */
    public List<String> loadDatabaseContents(String db, boolean includeSystem, Consumer<Throwable> callback) {
        // With the entry removed, load finds nothing cached and starts a background
        // listCollections. The result is null unless another load refilled the map meanwhile.
        contents.remove(db);
        return loadCollectionNames(db, includeSystem, callback, true);
    }

    public List<String> getViewNames(String db) {
        return names(db, d -> "view".equals(d.getString("type")));
    }

    public List<String> loadViewNames(String db, Consumer<Throwable> callback) {
        return load(db, callback, true, () -> getViewNames(db));
    }

    /** The view's definition; its source is null when the view is not loaded. */
    public ViewInfo getViewInfo(String db, String view) {
        List<Document> docs = contents.getOrDefault(db, Collections.emptyList());
        // A view that is not cached still yields a ViewInfo, with a null source.
        return docs.stream().filter(d -> view.equals(d.getString("name"))).findFirst()
            .map(d -> new ViewInfo(view, d.get("options", new Document()).getString("viewOn")))
            .orElse(new ViewInfo(view, null));
    }

    public List<String> getSystemCollectionNames(String db) {
        // Matches on the name alone, whatever the entry's type.
        return names(db, d -> d.getString("name").startsWith("system."));
    }

    public List<String> loadSystemCollectionNames(String db, Consumer<Throwable> callback, boolean inBackground) {
        return load(db, callback, inBackground, () -> getSystemCollectionNames(db));
    }

    /** GridFS buckets: the prefixes that have both a ".files" and a ".chunks" collection. */
    public List<String> getBucketNames(String db) {
        List<String> names = getCollectionNames(db, false);
        // For example, fs.files, fs.chunks and photos.files give ["fs"], since photos has no
        // chunks collection. Buckets are taken from non-system names only.
        return names == null ? null : names.stream().filter(n -> n.endsWith(".files"))
            .map(n -> n.substring(0, n.length() - ".files".length()))
            .filter(b -> names.contains(b + ".chunks")).collect(Collectors.toList());
    }

    public List<String> loadBucketNames(String db, Consumer<Throwable> callback) {
        return load(db, callback, true, () -> getBucketNames(db));
    }

    public List<String> getIndexNames(String db, String collection, String collectionType) {
        return indexes.get(db + "." + collection);
    }

    public List<String> loadIndexNames(String db, String collection, String collectionType, Consumer<Throwable> callback) {
        List<String> cached = getIndexNames(db, collection, collectionType);
        if (cached != null) {
            return cached;
        }
        // listIndexes runs on a daemon thread and stores the names under "db.collection". The null
        // result tells the caller to wait for the callback and ask again.
        inBackground("index names of " + db + "." + collection, () -> indexes.put(db + "." + collection,
            client.getDatabase(db).getCollection(collection).listIndexes().map(d -> d.getString("name")).into(new ArrayList<>())), callback);
        return null;
    }

    private List<String> names(String db, java.util.function.Predicate<Document> filter) {
        List<Document> docs = contents.get(db);
        // Null means not loaded, which is kept apart from an empty list meaning a database with no
        // matches.
        return docs == null ? null : docs.stream().filter(filter).map(d -> d.getString("name")).sorted().collect(Collectors.toList());
    }

    private List<String> load(String db, Consumer<Throwable> callback, boolean background, Supplier<List<String>> names) {
        // Once a database's contents are cached, the answer comes at once from the given getter.
        if (contents.containsKey(db)) {
            return names.get();
        }
        // One listCollections stores every entry type, so a single load serves the getters for
        // collections, views, system collections and buckets.
        Runnable loader = () -> contents.put(db, client.getDatabase(db).listCollections().into(new CopyOnWriteArrayList<>()));
        if (!background) {
            // In the foreground, server errors reach the caller directly.
            loader.run();
            return names.get();
        }
        inBackground("collection names of " + db, loader, callback);
        return null;
    }

    /**
     * The callback runs on the background thread. It gets null on success, or the RuntimeException
     * after it has been logged.
     */
    private static void inBackground(String what, Runnable loader, Consumer<Throwable> callback) {
        Thread thread = new Thread(() -> {
            Throwable error = null;
            try {
                loader.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Loading " + what + " failed");
                error = e;
            }
            callback.accept(error);
        }, "Load " + what);
        // As a daemon thread, a load still running does not keep the program alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private void closeTunnels() {
        for (SshTunnel tunnel : tunnels) {
            try {
                tunnel.close();
            } catch (IOException e) {
                // A failing tunnel is logged and skipped, so the rest still close.
                Logger.debug(e);
            }
        }
        tunnels.clear();
    }

    /** Closes the client and the SSH tunnels, and tells the listeners. */
    public void close() {
        // Marked closed first, so isConnected is already false when the listeners run.
        closed = true;
        client.close();
        closeTunnels();
        // Listeners are told last, after the client and tunnels are released.
        listeners.forEach(l -> l.connectionClosed(this));
    }

    @Override
    public String toString() {
        // The display name is asked for with the flag set to true, as getDisplayName does.
        return getDisplayName();
    }

    public ColorSettings getColorSettings() {
        // The colour comes from the entry, so every tab of this connection shares it.
        return entry.getColorSettings();
    }
}
