/*
 * Checks that a JobDialog built with JobDialogBuilder runs a job and saves it as a named task
 * through the callbacks it was given. On save the task factory builds the task from the name and a
 * flag, and the save callback receives it. A validator returning false stops both running and
 * saving. The last test shows that the two toolbar buttons of JobDialogHook go through the same
 * dialog.
 */
package t3.f.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

class JobDialogTest {

    @Test
    void runsNowOrKeepsTheTaskForLater() {
        // Collects callback results in order, so the assertions check both what ran and the
        // sequence.
        List<String> events = new ArrayList<>();
        JobDialog<String> dialog = new JobDialogBuilder<String>()
            .taskName(null)
            .title("CSV Import Tab")
            .errors(Collections::emptyList)
            .taskFactory((name, saveToList) -> name + ":" + saveToList)
            .onSave(task -> events.add("saved " + task))
            .onRun(() -> events.add("run"))
            .dirtyCheck(() -> true)
            .build();

        dialog.run();
        // save returns true on success and keeps the name, which getTaskName then reports.
        assertTrue(dialog.save("nightly"));

        assertEquals(List.of("run", "saved nightly:true"), events);
        assertEquals("nightly", dialog.getTaskName());
    }

    @Test
    void anInvalidJobIsNeitherRunNorSaved() {
        List<String> events = new ArrayList<>();
        JobDialog<String> dialog = new JobDialogBuilder<String>()
            .withName("migration")
            .withValidator(() -> false)
            .withSnapshotLoader((name, saved) -> name)
            .withOnSave(events::add)
            .withAllPreviews(() -> events.add("run"))
            .build();

        dialog.run();
        // save reports false, and events stays empty because nothing ran or saved.
        assertFalse(dialog.save("migration"));
        assertTrue(events.isEmpty());
    }

    @Test
    void theToolBarsRunAndSaveButtonsGoThroughTheDialog() {
        List<String> events = new ArrayList<>();
        Shell shell = new Shell(Display.getDefault());
        try {
            JobDialog<String> dialog = new JobDialogBuilder<String>()
                .withTaskName("weekly export")
                .withTaskFactory((name, saveToList) -> name)
                .onSaved(task -> events.add("saved " + task))
                .onRun(() -> events.add("run"))
                .build();
            JobDialogHook hook = new JobDialogHook(shell, SWT.NONE, dialog);
            // The toolbar is taken by child position, so this depends on the hook's layout order.
            ToolBar jobButtons = (ToolBar) hook.getChildren()[1];

            // Item 0 runs and item 1 saves; the order of the events asserted follows from firing
            // them in this order.
            jobButtons.getItem(0).notifyListeners(SWT.Selection, new Event());
            jobButtons.getItem(1).notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of("run", "saved weekly export"), events);
        } finally {
            // Disposed in finally so a failed assertion leaves no shell open.
            shell.dispose();
        }
    }
}
