package t3.tasks;

/**
 * A saved JSON import: the JSON import tab's job spec.
 */
public class PreviewDocument extends TaskDocument {

    public PreviewDocument(String name, Object jobSpec) {
        super(name, jobSpec);
    }

    /**
     * Same object as getJob; the caller picks the type, and the cast is unchecked.
     */
    public <J> J getJobSpec() {
        return getJob();
    }
}
