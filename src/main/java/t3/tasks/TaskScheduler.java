package t3.tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.utils.settings.Settings;
import t3.utils.swt.UiUtils;

/**
 * The program's own scheduler: once a minute it runs the saved tasks (tasks/ in the settings folder)
 * whose schedule has a run due since the last look. The system's task scheduler is not used.
 */
public class TaskScheduler {

    private Timer timer;
    private ZonedDateTime lastCheck;

    /** Starts looking for due tasks from now on. */
    public synchronized void start() {
        // A second start keeps the running timer and its lastCheck rather than starting a second
        // one.
        if (timer != null) {
            return;
        }
        // Runs that fell due before start are skipped, not caught up.
        lastCheck = ZonedDateTime.now();
        // Daemon, so the timer thread does not keep the program alive on exit.
        timer = new Timer("Task scheduler", true);
        // Timer.schedule is fixed-delay, so a slow pass pushes later ones back; the window from
        // lastCheck to now still covers the gap.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ZonedDateTime now = ZonedDateTime.now();
                runDue(lastCheck, now);
                // Advanced only after runDue returns; the windows (from, to] adjoin, so each due
                // time falls in exactly one of them.
                lastCheck = now;
            }
        }, 60_000, 60_000);
    }

    /**
     * After stop, start may be called again; it looks only for runs due from then on.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Runs, on the UI thread, each saved task with a run due after from and not after to. */
    public void runDue(ZonedDateTime from, ZonedDateTime to) {
        // A task runs at most once per pass, even when several of its runs fall in the window.
        for (Path file : listTaskFiles()) {
            try {
                TaskDocument document = TaskDocument.load(file);
                ZonedDateTime next = document.getSchedule() == null ? null : document.getSchedule().getNextRun(from);
                if (next != null && !next.isAfter(to)) {
                    Logger.info("Running the scheduled task {}", document.getName());
                    UiUtils.runInUi(() -> document.runJob(false));
                }
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Could not read the saved task {}", file);
            }
        }
    }

    /** The files of the saved tasks, tasks/&lt;kind&gt;/&lt;name&gt;.xml in the settings folder. */
    public static List<Path> listTaskFiles() {
        Path folder = Settings.getFolder().resolve("tasks");
        // No tasks folder yet gives an empty list.
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        // Depth 2 reaches tasks/<kind>/<name>.xml; deeper files are ignored. The try closes the
        // stream.
        try (Stream<Path> files = Files.walk(folder, 2)) {
            // Sorted so the table and the runs keep the same order between calls.
            return files.filter(file -> file.getFileName().toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            Logger.warn(e, "Could not list the saved tasks in {}", folder);
            return List.of();
        }
    }
}
