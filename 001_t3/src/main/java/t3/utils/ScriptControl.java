package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * A tab holding a script that the main window opens from and saves to a file.
 */
public interface ScriptControl {

    ItemType getItemType();

    Shell getShell();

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
