package t3.eldanex.gui.users;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.utils.auth.model.Role;
import t3.utils.connman.Connection;

/**
 * The roles of each database, read once (rolesInfo) and kept until read again.
 */
public class RoleCache {

    /**
     * Concurrent because background threads read and fill it. Keys are "connection id/database",
     * e.g. c1 and shop give "c1/shop".
     */
    private final Map<String, List<Role>> roles = new ConcurrentHashMap<>();

    /** The database's roles; with reload, or when not read yet, they are read from the server. */
    public List<Role> getRoles(final Connection connection, final String databaseName, final boolean reload) {
        final String key = connection.getId() + "/" + databaseName;
        if (reload) {
            roles.remove(key);
        }
        // If the read throws, no entry is kept and the next call reads again.
        return roles.computeIfAbsent(key, k -> Role.list(connection.getDatabase(databaseName)));
    }
}
