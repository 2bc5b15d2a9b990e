package t3.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;

/**
 * A tab holding a script that the main window opens from and saves to a file.
 */
public interface ScriptControl {

    ItemType getItemType();

    Shell getShell();

    /** Remembers a file opened for this kind of item: the last ten, newest first, in the "recentFiles" preferences under the kind's name. */
    default void addRecentFile(String path) {
        PreferenceNode node = PreferenceService.getInstance().node("recentFiles");
        // The paths are stored as one string joined by newlines; a missing entry splits into a
        // single empty path.
        List<String> paths = new ArrayList<>(List.of(node.get(getItemType().getName(), "").split("\n")));
        // Removing it first moves a path that is already listed to the front instead of listing it
        // twice.
        paths.remove(path);
        paths.remove("");
        paths.add(0, path);
        // Keeps the ten newest, so an eleventh path drops the oldest.
        node.put(getItemType().getName(), String.join("\n", paths.subList(0, Math.min(10, paths.size()))));
    }

    void loadFile(String path) throws Exception;

    /**
     * The script as file content; null when there is nothing to save.
     */
    String serialize() throws Exception;

    boolean writeToFile(String path, String content) throws Exception;

    boolean canSave();

    boolean isDirty();

    void setDirty(boolean dirty);

    String getFilePath();

    void setFilePath(String path);

    boolean isFileBacked();

    void setFileBacked(boolean fileBacked);

    void showError(String message, Exception error);
}
