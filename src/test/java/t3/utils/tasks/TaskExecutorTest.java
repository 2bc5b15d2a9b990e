/*
 * Exercises the task executor in three ways. Progress is reported from background threads into
 * children of a parent that counts finished children. Cancelling a parent reaches its children and
 * their handles. removeFinished prunes both the executor's task list and a TaskView registered as
 * its listener. Tasks are made through the builder from newTask(), and the constructor's argument
 * is a callback that receives each task as it is added, or null where nothing needs it.
 */
package t3.utils.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import t3.utils.BackgroundThread;
import t3.utils.tasks.view.TaskView;

class TaskExecutorTest {

    @Test
    void backgroundWorkReportsAndFinishesItsParent() throws Exception {
        List<String> added = new CopyOnWriteArrayList<>();
        TaskExecutor executor = new TaskExecutor(task -> added.add(task.getTitle()));
        CountDownLatch parentDone = new CountDownLatch(1);
        ProgressTask parent = executor.newTask().title("Import")
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .onDone(message -> {
                    parentDone.countDown();
                    return null;
                }).create();
        ProgressTask first = executor.newTask().parent(parent).title("a").build();
        ProgressTask second = executor.newTask().parent(parent).title("b").build();

        // Each child reports ten steps and then finishes on its own BackgroundThread, so which
        // child ends first varies from run to run.
        for (ProgressTask child : List.of(first, second)) {
            new BackgroundThread(() -> {
                for (int i = 1; i <= 10; i++) {
                    child.setProgress(i, 10);
                }
                child.finish();
            }, "work " + child.getTitle()).start();
        }

        // The ten-second bound makes a parent that never finishes fail the test instead of hanging
        // it.
        assertTrue(parentDone.await(10, TimeUnit.SECONDS));
        assertEquals(TaskState.DONE, parent.getState());
        // Ten of ten steps gives 100 percent.
        assertEquals(100, first.getPercentage());
        // The add callback saw the tasks in creation order, parent first.
        assertEquals(List.of("Import", "a", "b"), added);
    }

    @Test
    void cancellingAParentCancelsItsChildren() {
        TaskExecutor executor = new TaskExecutor(null);
        ProgressTask parent = executor.newTask().title("Export").cancellable(true).build();
        ProgressTask child = executor.newTask().parent(parent).title("unit").build();
        child.setProgress(1, 5);
        boolean[] workStopped = { false };
        // A handle is run when its task is cancelled; the one-element array lets the lambda set a
        // flag the test can read.
        child.addHandle(() -> workStopped[0] = true);

        executor.cancel(parent);

        assertTrue(child.isCancelled());
        assertTrue(workStopped[0]);
        // Progress and finish after cancellation must leave the state at CANCELLED, not turn it
        // into DONE.
        child.setProgress(2, 5);
        child.finish();
        assertEquals(TaskState.CANCELLED, child.getState());
    }

    @Test
    void clearingTheOperationsPaneTakesOnlyTheEndedOperations() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TaskExecutor executor = new TaskExecutor(null);
            TaskView pane = new TaskView(shell, executor);
            executor.addListener(pane);
            ProgressTask done = executor.newTask().title("Export").build();
            ProgressTask failed = executor.newTask().title("Import").build();
            ProgressTask running = executor.newTask().title("Copy").build();
            // Only Copy is still running here; Export has finished and Import has failed, so two
            // of the three tasks have ended.
            running.markRunning();
            done.finish();
            failed.fail("no server", null);

            executor.removeFinished();
            // The pane updates through the display's event queue, so pending events are drained
            // until none is left before the tree is read.
            while (Display.getDefault().readAndDispatch()) {
                // the pane follows on the UI thread
            }

            assertEquals(List.of(running), executor.getTasks());
            // The pane's first child is taken to be its Tree, holding one row per listed task.
            Tree rows = (Tree) pane.getChildren()[0];
            assertEquals(1, rows.getItemCount());
            assertEquals("Copy", rows.getItem(0).getText(0));
        } finally {
            shell.dispose();
        }
    }
}
