package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Level of a masking run's log entry; LOG lines carry no level tag.
 */
public enum LogLevel {
    INFO, WARNING, ERROR, LOG
}
