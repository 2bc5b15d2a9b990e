package t3.scheduling;

/**
 * The recurrences the schedule editor offers, in the order of its combo.
 */
public enum Recurrence {
    /**
     * The ordinals are the combo's indexes, so add new constants only at the end.
     */
    ONCE("Once"), DAILY("Daily"), EVERY("Every"), WEEKLY("Weekly"), MONTHLY("Monthly"), CUSTOM("Custom");

    private final String displayValue;

    Recurrence(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
