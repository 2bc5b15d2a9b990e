package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

import t3.utils.importexport.PlaceholderNames;
import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;

/**
 * The export tab's general settings: where new units write (folder and file name pattern), the
 * character put in place of ones a file name can't hold, the cursor timeout and whether units show
 * their incremental execution options.
 */
public class ExportSettings {

    private String defaultPath;
    private String defaultFilePlaceholder;
    public String invalidCharReplacement;
    public boolean disableCursorTimeout;
    public boolean showIncrementalExecution;

    /** What the sources read with. */
    public final SourceOptions sourceOptions = new SourceOptions();
    /** What the targets write with. */
    public final TargetOptions targetOptions = new TargetOptions();

    /** The defaults of new export tabs: those the options dialog's "Set as default" stored, else the built-in ones. */
    public ExportSettings() {
        // Reads the "ExportTab" preference node. Each key missing there falls back to the built-in
        // default given in the next constructor.
        this(PreferenceService.getInstance().node("ExportTab"));
    }

    private ExportSettings(PreferenceNode saved) {
        // The built-in defaults are the user's home folder, "_" as the replacement, cursor timeout
        // kept, the export-source placeholder and incremental options hidden. The preference key
        // is "showIncrementalExecutionOptions", while toMap and fromMap use
        // "showIncrementalExecution".
        this(saved.get("defaultPath", System.getProperty("user.home")), saved.get("invalidCharReplacement", "_"),
                saved.getBoolean("disableCursorTimeout", false), saved.get("defaultFilePlaceholder", PlaceholderNames.EXPORT_SOURCE),
                saved.getBoolean("showIncrementalExecutionOptions", false));
    }

    /**
     * The argument order differs from the field order: the replacement comes second and the
     * placeholder fourth. Both are strings, so swapping them still compiles.
     */
    public ExportSettings(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout,
                          String defaultFilePlaceholder, boolean showIncrementalExecution) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.showIncrementalExecution = showIncrementalExecution;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }

    public void setDefaultFilePlaceholder(String defaultFilePlaceholder) {
        this.defaultFilePlaceholder = defaultFilePlaceholder;
    }

    /**
     * The keys match the ones fromMap reads. sourceOptions and targetOptions are not stored,
     * because they read this object's own fields.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("defaultPath", defaultPath);
        map.put("defaultFilePlaceholder", defaultFilePlaceholder);
        map.put("invalidCharReplacement", invalidCharReplacement);
        map.put("disableCursorTimeout", disableCursorTimeout);
        map.put("showIncrementalExecution", showIncrementalExecution);
        return map;
    }

    /**
     * A null map gives the defaults. A missing string key takes the default, and a non-String
     * value there fails the cast. The two flags are true only when stored as Boolean.TRUE, so a
     * missing flag gives false.
     */
    public static ExportSettings fromMap(Map map) {
        ExportSettings defaults = new ExportSettings();
        if (map == null) {
            return defaults;
        }
        return new ExportSettings((String) map.getOrDefault("defaultPath", defaults.defaultPath),
                (String) map.getOrDefault("invalidCharReplacement", defaults.invalidCharReplacement),
                Boolean.TRUE.equals(map.get("disableCursorTimeout")),
                (String) map.getOrDefault("defaultFilePlaceholder", defaults.defaultFilePlaceholder),
                Boolean.TRUE.equals(map.get("showIncrementalExecution")));
    }

    /**
     * Goes through toMap and fromMap. fromMap still reads the preference node for its defaults,
     * even though every key is present here.
     */
    public ExportSettings copy() {
        return fromMap(toMap());
    }

    /**
     * An inner class that reads the enclosing settings' field when called, so a later change to
     * disableCursorTimeout is seen here.
     */
    public class SourceOptions {
        public boolean isCursorTimeoutDisabled() {
            return disableCursorTimeout;
        }
    }

    /** The targets read the settings' invalidCharReplacement. */
    public class TargetOptions {
    }
}
