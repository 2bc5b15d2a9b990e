package t3.utils.ui.tabs;

/** Keeps the tab a content currently sits in; the tab changes when the content moves. */
public final class TabHolder {

    private TabContainer container;

    public TabHolder(final TabContainer container) {
        this.container = container;
    }

    public TabContainer getContainer() {
        return container;
    }

    public TabContainer getTabItem() {
        return container;
    }
}
