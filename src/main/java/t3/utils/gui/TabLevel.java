package t3.utils.gui;

/**
 * Which level of a tab has the keyboard focus.
 */
public enum TabLevel {
    /**
     * Declaration order sets the ordinals and compareTo order.
     */
    TOP_LEVEL_TAB,
    STAGES
}
