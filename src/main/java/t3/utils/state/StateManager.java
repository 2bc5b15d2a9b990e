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
import java.util.WeakHashMap;

import org.pmw.tinylog.Logger;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.AnyTypePermission;

import t3.utils.editor.script.ScriptEditor;
import t3.utils.settings.Settings;

/**
 * Keeps the registered stateful objects and saves their states to state.xml in the settings
 * folder; at the first use it reads the states saved by the last run.
 */
public final class StateManager {

    /** One manager per state file; the program uses one settings folder, tests may use several. */
    private static final Map<Path, StateManager> instances = new HashMap<>();

    /** One saved state as written to the file. */
    static final class Entry {
        String holderClass;
        int version;
        HashMap<String, Object> values;
    }

    /** A nested state that can't be read back: it restores nothing. */
    private static final class UnreadableState extends StateHolder {
        @Override
        public String getType() {
            return "UnreadableState";
        }
    }

    private final Path file;

    private final XStream xstream = new XStream() {
        @Override
        protected MapperWrapper wrapMapper(MapperWrapper next) {
            // a nested state whose class is gone (an anonymous one of an earlier run) is read as one that restores nothing
            return new MapperWrapper(next) {
                @Override
                public Class realClass(String elementName) {
                    try {
                        return super.realClass(elementName);
                    } catch (CannotResolveClassException e) {
                        Logger.warn("Skipping a saved state of {}", elementName);
                        return UnreadableState.class;
                    }
                }
            };
        }
    };

    /**
     * Saved states by key, in insertion order, which is the order they are written. Loaded states
     * stay until they are replaced, so a state nobody registered in this run is still written
     * back.
     */
    private final Map<String, StateHolder> holders = new LinkedHashMap<>();

    /**
     * Registered objects by key; registering again under the same key replaces the earlier object.
     */
    private final Map<String, Stateful> registered = new LinkedHashMap<>();

    /** The afterRestore actions of the restore in progress (restores run on the UI thread). */
    private static List<Runnable> pendingAfterRestore;

    /** The state of the restore in progress. */
    private static StateHolder restoring;

    /** The child widgets whose texts are saved with their owner's state, by key. */
    private static final Map<Stateful, Map<String, Control>> subordinates = new WeakHashMap<>();

    StateManager(Path file) {
        this.file = file;
        // XStream refuses unlisted types by default, and the file names holder classes and value
        // types of any kind.
        xstream.addPermission(AnyTypePermission.ANY);
        xstream.alias("state", Entry.class);
        // a state nested in another (the tab session's tab states) is a map of its own class: XStream's
        // reflection can't reach into java.util on Java 17, so it is written as a map
        xstream.registerConverter(new MapConverter(xstream.getMapper()) {
            @Override
            public boolean canConvert(Class type) {
                return type != null && StateHolder.class.isAssignableFrom(type);
            }

            @Override
            protected Object createCollection(Class type) {
                // a tab's own state class need not be public (ArchiveImportTab.ImportState)
                try {
                    return newHolder(type, new HashMap<>());
                } catch (ReflectiveOperationException e) {
                    // one that can't be made (an anonymous class's) restores nothing and costs no other state
                    Logger.warn(e, "Skipping a saved state of {}", type.getName());
                    return new UnreadableState();
                }
            }
        });
        load();
    }

    /**
     * The manager of state.xml in the settings folder.
     */
    public static synchronized StateManager getInstance() {
        // The path follows the current settings folder, so a changed folder gets a manager of its
        // own.
        return instances.computeIfAbsent(Settings.getFolder().resolve("state.xml"), StateManager::new);
    }

    /**
     * The state saved under the key, or null.
     */
    public synchronized StateHolder getHolder(String key) {
        return holders.get(key);
    }

    public synchronized void register(Stateful stateful) {
        // A window registers under its window name and anything else under its state's type.
        // getState runs here, so it must already work at registration.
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
            // Copied into a plain HashMap so that the file holds only the values, not the holder's
            // own class.
            entry.values = new HashMap<>(holder);
            entries.put(key, entry);
        });
        try {
            // The states are written to state.xml.tmp and then moved over the file, so a failed
            // write leaves the last saved file whole.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                xstream.toXML(entries, out);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            // A failed save is only logged; the states stay in memory for the next save.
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
            // An unreadable file is logged and ignored, and the next save overwrites it.
            Logger.error(e, "Could not read the saved state from {}", file);
            return;
        }
        entries.forEach((key, entry) -> {
            try {
                // A state that fails to load is skipped; the others still load.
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
            // The Map constructor is tried first; setAccessible lets non-public classes and
            // constructors be used.
            Constructor<?> withValues = type.getDeclaredConstructor(Map.class);
            withValues.setAccessible(true);
            return (StateHolder) withValues.newInstance(values);
        } catch (NoSuchMethodException e) {
            // Without it, the no-argument constructor is used and the values are added with
            // putAll. A class with neither throws NoSuchMethodException.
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
        // The outer restore's queue and state are kept and put back, so a restore nested inside
        // another queues into its own list.
        List<Runnable> outer = pendingAfterRestore;
        StateHolder outerState = restoring;
        List<Runnable> actions = new ArrayList<>();
        pendingAfterRestore = actions;
        restoring = state;
        Stateful result;
        try {
            result = state.restore(reader);
        } finally {
            pendingAfterRestore = outer;
            restoring = outerState;
        }
        // The actions run after the outer queue is back, so an afterRestore call made inside one
        // runs at once or joins the outer restore's queue.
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

    static void registerSubordinate(Stateful owner, Control widget, String key) {
        // The weak map drops an owner's entry once the owner is otherwise unreachable; registering
        // a key again replaces its widget.
        subordinates.computeIfAbsent(owner, o -> new LinkedHashMap<>()).put(key, widget);
    }

    static void saveSubordinates(Stateful owner, StateHolder state) {
        subordinates.getOrDefault(owner, Map.of()).forEach((key, widget) -> {
            // A disposed widget is skipped, so its key keeps whatever value the state already
            // holds.
            if (!widget.isDisposed()) {
                // Any widget that is not a Combo or ScriptEditor is cast to Text, so another kind
                // throws ClassCastException.
                state.put(key, widget instanceof Combo ? ((Combo) widget).getText()
                        : widget instanceof ScriptEditor ? ((ScriptEditor) widget).getText() : ((Text) widget).getText());
            }
        });
    }

    static void restoreSubordinates(Stateful owner) {
        // This only acts inside a restore; the texts come from the state being restored.
        if (restoring == null) {
            return;
        }
        subordinates.getOrDefault(owner, Map.of()).forEach((key, widget) -> {
            Object text = restoring.get(key);
            if (text instanceof String && !widget.isDisposed()) {
                if (widget instanceof Combo) {
                    ((Combo) widget).setText((String) text);
                } else if (widget instanceof ScriptEditor) {
                    ((ScriptEditor) widget).setText((String) text);
                } else {
                    ((Text) widget).setText((String) text);
                }
            }
        });
    }
}
