/*
 * A pending value lives only in memory, keyed by unit id, until the unit's export ends. A finished
 * export rereads the whole file, replaces that unit's entry and rewrites everything, so other
 * units' points are kept; a failed one just drops the value. Values are kept as shell JSON text
 * through formatValue and parseValue.
 */
package t3.utils.importexport;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import t3.utils.document.DocumentElement;
import t3.utils.settings.Settings;

/**
 * The resume points of incremental export units: the last value of the unit's incremental field
 * that an export wrote, kept encrypted (EncryptedField) in incremental.xml in the settings folder.
 * A run records each written value; only a run that finished stores the last one.
 */
public class SettingsProvider {

    private static final SettingsProvider INSTANCE = new SettingsProvider();
    private static final XStream XSTREAM = new XStream();

    static {
        // XStream's default security rejects unlisted types on reading, so UUID keys and the
        // program's own t3 classes are allowed here; otherwise reading them back would throw, and
        // load would turn that into an empty map.
        XStream.setupDefaultSecurity(XSTREAM);
        XSTREAM.allowTypes(new Class[] {UUID.class});
        XSTREAM.allowTypesByWildcard(new String[] {"t3.**"});
    }

    private final Map<UUID, EncryptedField> pending = new ConcurrentHashMap<>();
    private final Map<UUID, Runnable> listeners = new ConcurrentHashMap<>();

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    public EncryptedField getResumePoint(UUID unitId) {
        Map stored = load().get(unitId);
        return stored == null ? null : EncryptedField.fromMap(stored);
    }

    public EncryptedField getUnitSettings(UUID unitId) {
        return getResumePoint(unitId);
    }

    public void addListener(UUID unitId, Runnable listener) {
        listeners.put(unitId, listener);
    }

    public void removeListener(UUID unitId) {
        listeners.remove(unitId);
    }

    public void recordValue(UUID unitId, String fieldName, DocumentElement element) {
        pending.put(unitId, new EncryptedField(fieldName, formatValue(element.getValue()), element.getFieldType(), null));
    }

    /**
     * Synchronized so that two units finishing at once don't interleave their read, change and
     * rewrite of the file. With nothing pending, nothing is written and no listener is called.
     */
    public synchronized void onExportDone(UUID unitId) {
        EncryptedField last = pending.remove(unitId);
        if (last == null) {
            return;
        }
        Map<UUID, Map> stored = load();
        stored.put(unitId, last.toMap());
        try (Writer out = Files.newBufferedWriter(getFile(), StandardCharsets.UTF_8)) {
            XSTREAM.toXML(stored, out);
        } catch (IOException e) {
            Logger.error(e, "Could not save the resume point of unit {}", unitId);
        }
        // The listener runs even when writing failed and the failure was only logged.
        Runnable listener = listeners.get(unitId);
        if (listener != null) {
            listener.run();
        }
    }

    public void onExportFailed(UUID unitId) {
        pending.remove(unitId);
    }

    /**
     * A value as shell JSON text: what the resume point shows and {@link #parseValue} reads back.
     */
    public static String formatValue(Object value) {
        String json = new Document("v", value).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build());
        // The value is wrapped as {"v": value} and cut between the first colon and the last brace:
        // 42 gives {"v": 42} and then "42", and a string keeps its quotes.
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }

    public static Object parseValue(String text) {
        // Wraps the text back as the v field of a document, so "42" parses to the number 42.
        return Document.parse("{\"v\": " + text + "}").get("v");
    }

    private Path getFile() {
        return Settings.getFolder().resolve("incremental.xml");
    }

    private Map<UUID, Map> load() {
        Path file = getFile();
        // No file yet means no resume points; a file that can't be read or parsed is logged and
        // also treated as empty.
        if (!Files.exists(file)) {
            return new HashMap<>();
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return (Map<UUID, Map>) XSTREAM.fromXML(in);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the resume points");
            return new HashMap<>();
        }
    }
}
