package t3.utils.state;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import t3.utils.settings.Settings;

/**
 * Keeps the registered stateful objects and saves their states to state.xml in the settings
 * folder; at the first use it reads the states saved by the last run.
 */
public final class StateManager {

    private static StateManager instance;

    /** One saved state as written to the file. */
    static final class Entry {
        String holderClass;
        int version;
        HashMap<String, Object> values;
    }

    private final Path file;

    private final XStream xstream = new XStream();

    private final Map<String, StateHolder> holders = new LinkedHashMap<>();

    private final Map<String, Stateful> registered = new LinkedHashMap<>();

    private List<Runnable> pendingAfterRestore;

    StateManager(Path file) {
        this.file = file;
        xstream.addPermission(AnyTypePermission.ANY);
        xstream.alias("state", Entry.class);
        load();
    }

    public static synchronized StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager(Settings.getFolder().resolve("state.xml"));
        }
        return instance;
    }

    /**
     * The state saved under the key, or null.
     */
    public synchronized StateHolder getHolder(String key) {
        return holders.get(key);
    }

    public synchronized void register(Stateful stateful) {
        String key = stateful instanceof WindowLifecycle ? ((WindowLifecycle) stateful).getWindowName()
                : stateful.getState().getType();
        registered.put(key, stateful);
    }

    /**
     * Takes the state of every registered object and writes all states to the file. A state that
     * cannot be taken (a disposed widget) keeps its last saved value.
     */
    public synchronized void save() {
        registered.forEach((key, stateful) -> {
            try {
                holders.put(key, stateful.getState());
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not take the state of {}", key);
            }
        });
        Map<String, Entry> entries = new LinkedHashMap<>();
        holders.forEach((key, holder) -> {
            Entry entry = new Entry();
            entry.holderClass = holder.getClass().getName();
            entry.version = holder.getCurrentVersion();
            entry.values = new HashMap<>(holder);
            entries.put(key, entry);
        });
        try {
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                xstream.toXML(entries, out);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not save the state to {}", file);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        Map<String, Entry> entries;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            entries = (Map<String, Entry>) xstream.fromXML(in);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the saved state from {}", file);
            return;
        }
        entries.forEach((key, entry) -> {
            try {
                StateHolder holder = newHolder(Class.forName(entry.holderClass), entry.values);
                holder.savedVersion = entry.version;
                holders.put(key, holder);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.warn(e, "Skipping the saved state {}", key);
            }
        });
    }

    private static StateHolder newHolder(Class<?> type, Map<String, Object> values) throws ReflectiveOperationException {
        try {
            Constructor<?> withValues = type.getDeclaredConstructor(Map.class);
            withValues.setAccessible(true);
            return (StateHolder) withValues.newInstance(values);
        } catch (NoSuchMethodException e) {
            Constructor<?> empty = type.getDeclaredConstructor();
            empty.setAccessible(true);
            StateHolder holder = (StateHolder) empty.newInstance();
            holder.putAll(values);
            return holder;
        }
    }

    /**
     * Restores an object through its state, then runs the actions it queued with afterRestore.
     * Returns null when the state restores no object of the type.
     */
    Stateful restore(Class<? extends Stateful> type, StateHolder state, StateReader reader) {
        List<Runnable> outer = pendingAfterRestore;
        List<Runnable> actions = new ArrayList<>();
        pendingAfterRestore = actions;
        Stateful result;
        try {
            result = state.restore(reader);
        } finally {
            pendingAfterRestore = outer;
        }
        actions.forEach(Runnable::run);
        return type.isInstance(result) ? result : null;
    }

    void afterRestore(Runnable action) {
        if (pendingAfterRestore != null) {
            pendingAfterRestore.add(action);
        } else {
            action.run();
        }
    }
}
