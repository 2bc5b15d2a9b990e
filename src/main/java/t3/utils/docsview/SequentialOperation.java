package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;

import t3.utils.tasks.ProgressTask;

/**
 * Operations run one after the other, each under its own handle; cancelling stops the one that
 * runs and those after it.
 */
public class SequentialOperation implements BackgroundOperation {

    private final List<Pair<OperationHandle, BackgroundOperation>> steps;
    /**
     * Volatile because cancel is called from a different thread than run.
     */
    private volatile boolean cancelled;

    public SequentialOperation(List<Pair<OperationHandle, BackgroundOperation>> steps) {
        this.steps = steps;
    }

    @Override
    public void run() {
        for (Pair<OperationHandle, BackgroundOperation> step : steps) {
            // Checked only between steps; a step that is already running is stopped through its
            // own cancel.
            if (cancelled) {
                return;
            }
            step.getSecond().run();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Cancels every step, including finished ones and those not yet started.
        steps.forEach(step -> step.getSecond().cancel());
    }

    /**
     * Each step's handle goes to the task, so cancelling the task reaches every step.
     */
    public void attach(ProgressTask task, Future<?> future) {
        task.markRunning();
        steps.forEach(step -> task.addHandle(step.getFirst()));
    }
}
