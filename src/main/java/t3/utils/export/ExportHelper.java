package t3.utils.export;

/**
 * What a collection selector shows of an import tab's target; it is read on each refresh.
 */
public interface ExportHelper {

    /**
     * The details of the target (what is imported where); empty when there are none.
     */
    String getDescription();

    /**
     * The target's name as the selector shows it.
     */
    String getTargetName();

    /**
     * The prompt shown while no target is chosen, else null.
     */
    String getMissingTargetMessage();
}
