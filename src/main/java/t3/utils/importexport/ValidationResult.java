package t3.utils.importexport;

/**
 * What a JSON validation found: the number of whole documents in the file.
 */
public class ValidationResult {
    /**
     * Shown as the task's description, e.g. "12 documents".
     */
    public int documentCount;
}
