/*
 * Saves a job through a JobDialog whose factory wraps a plain map in a JobSpec, then checks where
 * the file landed and that loading it gives back a JobSpec with the same name and job. The
 * settings folder is a temporary directory for the duration of the test.
 */
package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.utils.settings.Settings;

class SavedTaskTest {

    @Test
    void aTaskKeptForLaterIsReadBackFromTheSettingsFolder(@TempDir Path settings) throws Exception {
        System.setProperty(Settings.FOLDER_PROPERTY, settings.toString());
        try {
            Map<String, Object> job = new HashMap<>();
            job.put("version", 2);
            // The map holds a version number and a list of specs; the round trip must reproduce it
            // equal.
            job.put("specs", new ArrayList<>(List.of("orders")));
            JobDialog<JobSpec> dialog = new JobDialogBuilder<JobSpec>()
                .name(null)
                .jobFactory((name, saveToList) -> new JobSpec(name, job))
                .build();

            assertTrue(dialog.save("Nightly orders"));

            // Saved under tasks, in a folder named after the task class, with the space in the
            // name written as '+'.
            Path file = settings.resolve("tasks/JobSpec/Nightly+orders.xml");
            assertTrue(Files.isRegularFile(file));
            TaskDocument reopened = TaskDocument.load(file);
            // Loading picks the class from the file, so it must be JobSpec again, not a general
            // task type.
            assertEquals(JobSpec.class, reopened.getClass());
            assertEquals("Nightly orders", reopened.getName());
            // The job read back equals the original map.
            assertEquals(job, reopened.getJobHolder().toExportJob());
        } finally {
            System.clearProperty(Settings.FOLDER_PROPERTY);
        }
    }
}
