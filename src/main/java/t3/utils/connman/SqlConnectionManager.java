/*
 * Holds the saved SQL connections in memory and keeps them in sql-connections.xml under the
 * settings folder, serialised with XStream. A single shared instance is built on first use, and
 * built again when the settings folder changes. Reads hand out copies or single entries. Every
 * save or delete changes the list in memory and then writes the whole list back through a
 * temporary file. All public access is synchronized on the instance.
 */
package t3.utils.connman;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.settings.Settings;

/**
 * The saved SQL connections, kept in sql-connections.xml in the user's settings folder.
 */
public class SqlConnectionManager {

    /**
     * Bound to the settings folder that was current when it was built; getInstance compares
     * against that folder.
     */
    private static SqlConnectionManager instance;

    private final Path file;
    private List<SqlConnectionDetails> connections;

    private SqlConnectionManager() {
        file = Settings.getFolder().resolve("sql-connections.xml");
        // Loaded once; from then on the in-memory list is the one that gets written back.
        connections = read();
    }

    /** The shared store of the settings folder; a changed folder property gives a store on the new folder. */
    public static synchronized SqlConnectionManager getInstance() {
        // A store on a different folder than Settings.getFolder() is replaced, and the file in the
        // new folder is read.
        if (instance == null || !instance.file.getParent().equals(Settings.getFolder())) {
            instance = new SqlConnectionManager();
        }
        return instance;
    }

    private static XStream xstream() {
        XStream xstream = new XStream();
        // XStream refuses to rebuild types outside t3.sqlnosql, so the file can only produce the
        // classes it is meant to hold.
        xstream.allowTypesByWildcard(new String[]{"t3.sqlnosql.**"});
        xstream.alias("sqlConnection", SqlConnectionDetails.class);
        return xstream;
    }

    @SuppressWarnings("unchecked")
    private List<SqlConnectionDetails> read() {
        if (!Files.exists(file)) {
            return new ArrayList<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The file holds a bare list whose elements have the alias sqlConnection.
            return (List<SqlConnectionDetails>) xstream().fromXML(reader);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Failed to read saved SQL connections from {}", file);
            // Both a broken file and an I/O error give an empty list, and the error is logged.
            return new ArrayList<>();
        }
    }

    public synchronized List<SqlConnectionDetails> getConnections() {
        // A copy, so callers cannot change the saved list or run into concurrent edits.
        return new ArrayList<>(connections);
    }

    public synchronized SqlConnectionDetails getConnection(UUID id) {
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Adds the connection, or replaces the saved one with the same id, and writes the file.
     */
    public synchronized void save(SqlConnectionDetails details) throws IOException {
        // Removing by id before adding keeps ids unique; a replaced entry moves to the end of the
        // list.
        connections.removeIf(c -> c.getId().equals(details.getId()));
        connections.add(details);
        write();
    }

    /** Removes the saved connection of the id and writes the file. */
    public synchronized void delete(UUID id) throws IOException {
        connections.removeIf(c -> c.getId().equals(id));
        write();
    }

    private void write() throws IOException {
        // Creates the settings folder when it does not exist yet.
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            xstream().toXML(connections, writer);
        }
        // The XML is fully written to the .tmp file before it replaces the real one, so a failed
        // write leaves the old file intact.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
