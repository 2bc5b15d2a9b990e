/*
 * Checks that the task scheduler runs only saved tasks whose one-time schedule falls in the window
 * it is given. NotedTask replaces the import with recording its name in RUNS. Four tasks are saved
 * around a fixed moment: one a minute after, one ten minutes after, one a minute before, and one
 * with no schedule. The scheduler hands runs to the UI thread, so the test drains pending events
 * before checking.
 */
package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.scheduling.OnceSchedule;
import t3.task.Task;
import t3.utils.settings.Settings;

class TaskSchedulerTest {

    /**
     * Static so every NotedTask instance records into the same list; copy-on-write so appends from
     * another thread are seen safely.
     */
    static final List<String> RUNS = new CopyOnWriteArrayList<>();

    /** A saved task that notes its runs instead of importing. */
    static class NotedTask extends Task {
        NotedTask(String name) {
            super(name);
        }

        @Override
        public void runJob(boolean incremental) {
            RUNS.add(getName());
        }
    }

    private static void saveAt(String name, ZonedDateTime at) {
        NotedTask task = new NotedTask(name);
        // The one-time schedule is precise to the minute, taken from the given moment.
        task.setSchedule(new OnceSchedule(at.getZone(), at.getYear(), at.getMonthValue(), at.getDayOfMonth(), at.getHour(), at.getMinute()));
        task.save();
    }

    @Test
    void theSchedulerRunsOnlyTheSavedTasksDueSinceItsLastLook(@TempDir Path settings) {
        System.setProperty(Settings.FOLDER_PROPERTY, settings.toString());
        try {
            // A fixed moment in the system zone, so the outcome does not depend on when the test
            // runs.
            ZonedDateTime lastLook = ZonedDateTime.of(2026, 12, 13, 10, 0, 0, 0, ZoneId.systemDefault());
            saveAt("due", lastLook.plusMinutes(1));
            saveAt("later", lastLook.plusMinutes(10));
            saveAt("earlier", lastLook.minusMinutes(1));
            new NotedTask("unscheduled").save();

            Display display = Display.getDefault();
            // The window runs from lastLook to a minute later; "due" sits exactly at its end and
            // is run, "earlier" is before it and "later" after it.
            new TaskScheduler().runDue(lastLook, lastLook.plusMinutes(1));
            // readAndDispatch returns false once no events are pending, which ends the loop after
            // the posted runs have executed.
            while (display.readAndDispatch()) {
                // the runs go to the UI thread
            }
            assertEquals(List.of("due"), RUNS);
        } finally {
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
