package t3.utils.mongotools;

import java.nio.file.Path;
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
     * The tool's executable: its path in the folder, or its name to look up on the PATH.
     */
    public String executable(String name) {
        return folder == null ? name : folder.resolve(name).toString();
    }

    /**
     * The mongorestore to restore into the connection with, or null when none can be run.
     */
    public Supplier<ToolExecutor> restoreRunner(Shell shell, ConnectionEntry connection) {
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
