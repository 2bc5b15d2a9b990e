package t3.scheduling;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * The schedule editor's start fields: date picker, time picker and the label beside the time.
 */
public class ScheduleStartFields {
    /**
     * Each field stays null until its setter runs, and the getters return whatever was set last.
     * Only the date and time have getters.
     */
    private DateTime startDate;
    private DateTime startTime;
    private Label startTimeLabel;

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeLabel(Label startTimeLabel) {
        this.startTimeLabel = startTimeLabel;
    }
}
