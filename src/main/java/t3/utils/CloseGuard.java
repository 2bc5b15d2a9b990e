package t3.utils;

/**
 * A tab that may refuse to close, for example to ask about unsaved changes.
 */
public interface CloseGuard {

    /**
     * Asked before the tab closes; false keeps it open. A tab that asks nothing closes.
     */
    default boolean canClose() {
        // The default lets the tab close.
        return true;
    }
}
