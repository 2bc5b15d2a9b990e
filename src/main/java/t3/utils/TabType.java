package t3.utils;

/**
 * The kinds of editor tab whose title TabTitles sets.
 */
public enum TabType {
    /**
     * The label starts the tool tip, as in "View shop.orders".
     */
    VIEW("View");

    private final String label;

    TabType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
