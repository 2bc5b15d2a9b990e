package t3.utils.mongotools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tool.RestoreTool;
import app.tool.ToolException;
import app.tool.ToolExecutor;
import t3.utils.connman.ConnectionEntry;

/**
 * Finds the MongoDB tools: in the given folder, or (none given) on the PATH.
 */
public class MongoToolsLocator {

    private final Path folder;

    public MongoToolsLocator(Path folder) {
        this.folder = folder;
    }

    /**
     * The tool's executable: its path in the folder, or the first one of the name on the PATH
     * (none there: the name, which the tool then reports as not found).
     */
    public String executable(String name) {
        // A given folder wins. The file there isn't checked, and the PATH is not searched.
        if (folder != null) {
            return folder.resolve(name).toString();
        }
        // The same search as PathShell: entries in PATH order, empty ones skipped, and the first
        // executable match wins.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (!dir.isEmpty() && Files.isExecutable(Paths.get(dir, name))) {
                return Paths.get(dir, name).toString();
            }
        }
        return name;
    }

    /**
     * The mongorestore to restore into the connection with, or null when none can be run.
     */
    public Supplier<ToolExecutor> restoreRunner(Shell shell, ConnectionEntry connection) {
        // The tool is built on each get rather than now, so the lookup sees the PATH as it is
        // then.
        return () -> {
            try {
                return new RestoreTool(executable("mongorestore"), null);
            } catch (ToolException e) {
                Logger.warn(e, "mongorestore can't be run");
                return null;
            }
        };
    }
}
