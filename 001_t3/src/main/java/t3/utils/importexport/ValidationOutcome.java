package t3.utils.importexport;

/**
 * What a JSON validation found: the number of whole documents.
 */
public class ValidationOutcome {

    public int documentCount;
}
