package t3.utils.timing;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import t3.utils.gui.ElapsedTimeLabel;
import t3.utils.swt.UiUtils;

/**
 * Shows on an elapsed-time label, once a second, how long an operation has been running.
 */
public final class ElapsedTimer {

	/**
	 * One daemon thread serves every label and does not keep the JVM alive. A slow tick delays the
	 * others.
	 */
	private static final Timer TIMER = new Timer("Elapsed time", true);

	private ElapsedTimer() {
	}

	public static TimerTask start(ElapsedTimeLabel label, LocalDateTime start) {
		Tick tick = new Tick(label, start);
		// The first tick comes one second after the start, then one every second.
		TIMER.schedule(tick, 1000, 1000);
		return tick;
	}

	/** Stops the ticks and shows the final time; null is ignored. */
	public static void cancel(TimerTask task) {
		// TimerTask.cancel returns true only for the first cancel of a scheduled task, so the
		// final time is shown once.
		if (task != null && task.cancel())
			((Tick) task).show(true);
	}

	private static final class Tick extends TimerTask {

		private final ElapsedTimeLabel label;
		private final LocalDateTime start;

		Tick(ElapsedTimeLabel label, LocalDateTime start) {
			this.label = label;
			this.start = start;
		}

		@Override
		public void run() {
			show(false);
		}

		void show(boolean done) {
			Duration elapsed = Duration.between(start, LocalDateTime.now());
			// The time is taken on the timer thread, and the label is set on the UI thread.
			UiUtils.asyncExec(label, () -> label.setElapsed(elapsed, done));
		}
	}
}
