/*
 * Runs a mongorestore command and reads its output line by line, keeping every line; each line
 * that reports a finished collection ends that collection's task. Exit code zero then finishes the
 * run's task; any other code or any exception fails it.
 */
package t3.utils.importexport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tool.CommandBuilder;
import app.tool.ShellProcess;
import t3.utils.docsview.BackgroundOperation;
import t3.utils.tasks.ProgressTask;

/**
 * One mongorestore run: each collection it reports restored ends that collection's task; the
 * run's task ends with the process.
 */
class MongoRestoreProcess implements BackgroundOperation {

    /**
     * The greedy groups split at the last dot before " (", so "finished restoring shop.orders.old
     * (" gives "shop.orders" and "old"; key() joins them back into the same "shop.orders.old"
     * text.
     */
    private static final Pattern RESTORED = Pattern.compile("finished restoring ([^ ]+)\\.([^ ]+) \\(");

    private final CommandBuilder command;
    private final ProgressTask task;
    private final Map<String, ProgressTask> collectionTasks;
    /**
     * Volatile so a cancel from another thread sees the started process; it stays null until the
     * command starts, so an earlier cancel does nothing.
     */
    private volatile ShellProcess process;

    MongoRestoreProcess(CommandBuilder command, ProgressTask task, Map<String, ProgressTask> collectionTasks) {
        this.command = command;
        this.task = task;
        this.collectionTasks = collectionTasks;
    }

    static String key(String database, String collection) {
        return database + "." + collection;
    }

    static String displayName(String key) {
        return key;
    }

    @Override
    public void run() {
        StringBuilder output = new StringBuilder();
        try {
            process = command.run();
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    output.append(line).append('\n');
                    Matcher restored = RESTORED.matcher(line);
                    if (restored.find()) {
                        // The map needs a task under each reported key; a missing one throws, and
                        // the catch then fails the whole run.
                        collectionTasks.get(key(restored.group(1), restored.group(2))).finish();
                    }
                }
            }
            if (process.waitFor() == 0) {
                task.finish();
            } else {
                // The collected output becomes the failure's message.
                task.fail("mongorestore failed", new IllegalStateException(output.toString().trim()));
            }
        } catch (Exception e) {
            task.fail("mongorestore failed", e);
        }
    }

    @Override
    public void cancel() {
        destroy();
    }

    void destroy() {
        if (process != null) {
            process.terminate();
        }
    }
}
