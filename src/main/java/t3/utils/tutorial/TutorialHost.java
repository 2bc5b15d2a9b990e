package t3.utils.tutorial;

/**
 * A tab that shows a tutorial beside its overview: the tutorial's buttons lead back to the
 * overview and remember whether the user wants the tutorial at all.
 */
public interface TutorialHost {

    /**
     * The "Go to overview" button calls this.
     */
    void selectOverviewTab();

    /**
     * True when the user ticked "don't show again".
     */
    boolean isTutorialOptedOut();

    void setTutorialOptedOut(boolean optedOut);
}
