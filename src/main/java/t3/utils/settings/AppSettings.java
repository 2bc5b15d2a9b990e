/*
 * Gives typed access to the settings stored under the preference node AppSettings, with a default
 * for each key that is absent. Getters read through values() on every call. Setters pass the
 * string form to set, whose put rewrites the file before any listener is notified. The single
 * instance is made on first request and records at that moment whether the settings file already
 * existed, which isFirstLaunch reports for the rest of the run.
 */
package t3.utils.settings;

import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.mongoshell.CustomShell;
import t3.utils.mongoshell.PathShell;
import t3.utils.mongoshell.ShellExecutable;
import t3.utils.mongoshell.ShellExecutables;
import t3.utils.mongoshell.ShellVersion;
import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;
import t3.utils.document.FieldType;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * The user's program settings, kept in AppSettings.prefs of the settings folder. A setter stores
 * the value and tells the listeners which key changed.
 */
public final class AppSettings {

    /**
     * Created lazily by getInstance; get and current return the same instance.
     */
    private static AppSettings instance;

    private final boolean firstLaunch;

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loops over
     * them.
     */
    private final CopyOnWriteArrayList<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    private AppSettings() {
        // Checked once here; a later save creates the file but does not change the answer for this
        // run.
        firstLaunch = !Files.exists(Settings.getFolder().resolve("AppSettings.prefs"));
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public static AppSettings get() {
        return getInstance();
    }

    public static AppSettings current() {
        return getInstance();
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void addChangeListener(SettingsListener listener) {
        addListener(listener);
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Writes the settings to their file.
     */
    private PreferenceNode values() {
        // The service caches nodes by file path, so repeated calls return the same node while the
        // settings folder stays the same.
        return PreferenceService.getInstance().node("AppSettings");
    }

    public void save() {
        values().flush();
    }

    private void set(String key, String value) {
        values().put(key, value);
        // Listeners run after the value has been written, so a listener that reads the key sees
        // the new value. Each listener gets a set holding only this key.
        listeners.forEach(listener -> listener.settingsChanged(Set.of(key)));
    }

    private boolean flag(String key, boolean defaultValue) {
        return values().getBoolean(key, defaultValue);
    }

    /**
     * True when no settings were saved before this run.
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * The preferences of the main window's layout (tool bar, pane weights).
     */
    public PreferenceNode getPreferences() {
        return PreferenceService.getInstance().node("AppWindow");
    }

    public PreferenceNode getWindowSettings() {
        return getPreferences();
    }

    /**
     * The colour ("#rrggbb") the documents grid gives values of the type; null for the default.
     */
    public String getTypeColour(FieldType type) {
        // The key carries the constant's name: for a constant named X it is typeColour.X.
        return values().get("typeColour." + type.name(), (String) null);
    }

    /**
     * How documents are written as JSON: indented, in the shell's syntax unless the setting
     * "jsonMode" names another JsonMode (RELAXED, EXTENDED).
     */
    public JsonWriterSettings getFormatOptions() {
        // The stored text must match a JsonMode constant name exactly, since valueOf throws
        // IllegalArgumentException for any other text.
        JsonMode mode = JsonMode.valueOf(values().get("jsonMode", JsonMode.SHELL.name()));
        return JsonWriterSettings.builder().outputMode(mode).indent(true).build();
    }

    public String getLicenseeFirstName() {
        return values().get("licenseeFirstName", "");
    }

    public void setLicenseeFirstName(String name) {
        set("licenseeFirstName", name);
    }

    public String getLicenseeLastName() {
        return values().get("licenseeLastName", "");
    }

    public void setLicenseeLastName(String name) {
        set("licenseeLastName", name);
    }

    public String getLicenseeEmail() {
        return values().get("licenseeEmail", "");
    }

    public void setLicenseeEmail(String email) {
        set("licenseeEmail", email);
    }

    public boolean isTutorialHidden() {
        return flag("tutorialHidden", false);
    }

    public void setTutorialHidden(boolean hidden) {
        set("tutorialHidden", Boolean.toString(hidden));
    }

    public boolean showAdvancedSearchOptions() {
        return flag("advancedSearchOptions", false);
    }

    public void setAdvancedOptions(boolean visible) {
        set("advancedSearchOptions", Boolean.toString(visible));
    }

    public boolean showDbInCollectionTabs() {
        return flag("showDbInCollectionTabs", false);
    }

    public boolean isAlwaysOpenNewTab() {
        return flag("alwaysOpenNewTab", false);
    }

    public int getPageSize() {
        // Absent or non-numeric values give 50, through PreferenceNode's int lookup.
        return values().get("pageSize", 50);
    }

    public int getMaxLineLength() {
        return values().get("maxLineLength", 80);
    }

    public int getReadMode() {
        return values().get("readMode", 0);
    }

    public ViewType getDefaultCollectionView() {
        // Stored as the constant's name, so renaming a ViewType constant makes the old stored
        // value fail in valueOf.
        return ViewType.valueOf(values().get("defaultCollectionView", ViewType.COLLECTION_VIEW.name()));
    }

    public void setDefaultCollectionView(ViewType viewType) {
        set("defaultCollectionView", viewType.name());
    }

    public ShellVersion getShellVersion() {
        // Defaults to V4_4; the bundled shell executable is chosen by this version.
        return ShellVersion.valueOf(values().get("shellVersion", ShellVersion.V4_4.name()));
    }

    public void setShellVersion(ShellVersion version) {
        set("shellVersion", version.name());
    }

    /** Stored as "bundled", "path" or "custom:" and the path. */
    public ShellExecutable getShellExecutable() {
        String value = values().get("shellExecutable", "bundled");
        if (value.equals("path")) {
            return ShellExecutables.onPath();
        }
        // After "custom:" (7 characters) comes the path, so "custom:/opt/mongo" gives a custom
        // shell at /opt/mongo. Any other stored text falls back to the bundled shell.
        return value.startsWith("custom:") ? ShellExecutables.custom(value.substring(7)) : ShellExecutables.bundled(getShellVersion());
    }

    /** With save, the settings file is written at once. */
    public void setShellExecutable(ShellExecutable executable, boolean save) {
        set("shellExecutable", executable instanceof PathShell ? "path" : executable instanceof CustomShell ? "custom:" + executable.getPath() : "bundled");
        // Listeners have already been told by set before this flush runs.
        if (save) {
            save();
        }
    }

    public boolean isMongorcEnabled() {
        return flag("mongorcEnabled", false);
    }

    public void setMongorcEnabled(boolean enabled) {
        set("mongorcEnabled", Boolean.toString(enabled));
    }

    /**
     * An empty string, not null, means no path is stored.
     */
    public String getMongorcPath() {
        return values().get("mongorcPath", "");
    }

    public void setMongorcPath(String path) {
        set("mongorcPath", path);
    }

    /**
     * The program version of the last run, or null.
     */
    public String getLastVersion() {
        return values().get("lastVersion", (String) null);
    }

    public boolean isWhatsNewEnabled() {
        // Unlike most flags here, this one defaults to true, as updateCheckOnStartup does.
        return flag("whatsNewEnabled", true);
    }

    public boolean isUpdateCheckOnStartup() {
        return flag("updateCheckOnStartup", true);
    }

    public boolean isNonCommercialTermsPending() {
        return flag("nonCommercialTermsPending", false);
    }

    public void setNonCommercialTermsPending(boolean pending) {
        set("nonCommercialTermsPending", Boolean.toString(pending));
    }
}
