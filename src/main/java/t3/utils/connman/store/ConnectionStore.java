package t3.utils.connman.store;

import com.google.common.base.Strings;
import org.eclipse.swt.widgets.Shell;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionEntry;
import t3.utils.settings.Settings;

/**
 * The saved connections, kept in connections.xml in the user's settings folder.
 */
public class ConnectionStore {

    /** How many connections the recent list keeps. */
    private static final int RECENT_SIZE = 10;

    /**
     * The shared store; getInstance replaces it with a new one, which reads the file again,
     * whenever the settings folder changes.
     */
    private static ConnectionStore instance;

    /** What the file holds. */
    private static final class Saved {
        List<ConnectionEntry> connections = new ArrayList<>();
        List<String> recent = new ArrayList<>();
    }

    private final Path file;
    private final boolean writable;
    private Saved saved;
    /** True when the file exists but could not be read, so writing it would lose its connections. */
    private boolean readFailed;

    /**
     * @param writable false for a read-only snapshot of the file, which never writes it
     */
    public ConnectionStore(boolean writable) {
        this.writable = writable;
        file = Settings.getFolder().resolve("connections.xml");
        saved = read();
    }

    /** The shared store of the settings folder; a changed folder property gives a store on the new folder. */
    public static synchronized ConnectionStore getInstance() {
        // Compares folders, not files: the file name is always connections.xml, so a different
        // parent means a different file.
        if (instance == null || !instance.file.getParent().equals(Settings.getFolder())) {
            instance = new ConnectionStore(true);
        }
        return instance;
    }

    private static XStream xstream() {
        XStream xstream = new XStream();
        // Only classes under t3.utils.connman may be read back; any other class in the file makes
        // the read fail and the store read-only.
        xstream.allowTypesByWildcard(new String[]{"t3.utils.connman.**"});
        // The aliases are the element names in the file; renaming them makes existing files
        // unreadable.
        xstream.alias("connections", Saved.class);
        xstream.alias("connection", ConnectionEntry.class);
        return xstream;
    }

    private Saved read() {
        // No file yet is an empty store that may still be written, so the first save creates the
        // file.
        if (!Files.exists(file)) {
            return new Saved();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return (Saved) xstream().fromXML(reader);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Failed to read saved connections from {}", file);
            readFailed = true;
            return new Saved();
        }
    }

    private synchronized void write() throws IOException {
        if (!writable) {
            throw new IllegalStateException("Read-only connection store");
        }
        if (readFailed) {
            throw new IOException("Saved connections in " + file + " could not be read; the file is left unchanged");
        }
        Files.createDirectories(file.getParent());
        // Written to a sibling file first and moved over the old one, so a failed write leaves the
        // previous file in place.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            xstream().toXML(saved, writer);
        }
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public synchronized List<ConnectionEntry> getConnections() {
        // A copy, so callers cannot change the saved list.
        return new ArrayList<>(saved.connections);
    }

    public synchronized ConnectionEntry getEntry(UUID id) {
        return saved.connections.stream().filter(e -> e.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Adds the entry, or replaces the saved one with the same id, and writes the file.
     *
     * @throws IllegalArgumentException when the entry has no name
     */
    public synchronized void save(ConnectionEntry entry) throws IOException {
        if (Strings.isNullOrEmpty(entry.getName()) || entry.getName().trim().isEmpty()) {
            throw new IllegalArgumentException("A connection needs a name.");
        }
        // Removing before adding moves a replaced entry to the end of the list.
        saved.connections.removeIf(e -> e.getId().equals(entry.getId()));
        saved.connections.add(entry);
        write();
    }

    public synchronized void remove(UUID id) throws IOException {
        saved.connections.removeIf(e -> e.getId().equals(id));
        // The recent list holds ids as text.
        saved.recent.remove(id.toString());
        write();
    }

    /** Puts the connection first in the recent list. */
    /**
     * The saved version of an entry, or the entry itself when it is not saved.
     */
    public ConnectionEntry refresh(ConnectionEntry entry, Shell shell) {
        ConnectionEntry saved = getEntry(entry.getId());
        return saved != null ? saved : entry;
    }

    public synchronized void markUsed(UUID id) throws IOException {
        saved.recent.remove(id.toString());
        saved.recent.add(0, id.toString());
        // Keeps the first RECENT_SIZE ids: with 11 ids, the one at index 10 (the oldest) is
        // dropped.
        while (saved.recent.size() > RECENT_SIZE) {
            saved.recent.remove(RECENT_SIZE);
        }
        write();
    }

    /** The saved connections opened last, most recent first. */
    public synchronized List<ConnectionEntry> getRecentConnections() {
        return saved.recent.stream().map(id -> getEntry(UUID.fromString(id))).collect(Collectors.toList());
    }

}
