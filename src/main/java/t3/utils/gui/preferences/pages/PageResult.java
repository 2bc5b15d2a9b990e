package t3.utils.gui.preferences.pages;

/**
 * What applying a preference page needs beyond storing it.
 */
public enum PageResult {
    /**
     * The change takes effect when the program next starts.
     */
    RESTART_REQUIRED
}
