package t3.scheduling;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * The schedule editor's end fields: "Never" and "On" radios, the end date and (on some panels) an end time.
 */
public class ScheduleEndFields {
    /**
     * Every field starts null until the editor calls its setter.
     */
    private Button neverButton;
    private Button onButton;
    private DateTime endDate;
    private DateTime endTime;
    private Label endTimeLabel;

    public Button getNeverButton() {
        return neverButton;
    }

    public void setNeverButton(Button neverButton) {
        this.neverButton = neverButton;
    }

    public Button getOnButton() {
        return onButton;
    }

    public void setOnButton(Button onButton) {
        this.onButton = onButton;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeLabel(Label endTimeLabel) {
        this.endTimeLabel = endTimeLabel;
    }

    /** The end pickers are editable only while "On" is chosen. */
    public void updateEnabledState() {
        // The "On" button and the end date must be set before this is called.
        endDate.setEnabled(onButton.getSelection());
        // Panels without an end time leave this null.
        if (endTime != null) {
            endTime.setEnabled(onButton.getSelection());
        }
    }
}
