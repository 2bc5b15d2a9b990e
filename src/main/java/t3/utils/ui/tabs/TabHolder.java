package t3.utils.ui.tabs;

/** Keeps the tab a content currently sits in, following it when the content moves to another tab. */
public final class TabHolder {

    private TabContainer container;

    public TabHolder(final TabContainer container) {
        this.container = container;
        // The listener moves this holder along when its content moves to another tab, so
        // getContainer and dispose act on the tab it sits in now.
        container.addReplaceListener((old, moved) -> this.container = moved);
    }

    public TabContainer getContainer() {
        return container;
    }

    public TabContainer getTabItem() {
        return container;
    }

    /** Closes the tab with its content. */
    public void dispose() {
        // A tab with no content is still disposed.
        if (container.getControl() != null) {
            container.getControl().dispose();
        }
        container.dispose();
    }
}
