package t3.utils;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Searches of SWT tree items.
 */
public final class TreeItems {

    private TreeItems() {
    }

    /**
     * The item, among these and their loaded descendants, whose data is the element; or null.
     */
    public static TreeItem find(TreeItem[] items, Object element) {
        // Depth-first, each item before its children. The first match wins, and an empty array
        // gives null.
        for (TreeItem item : items) {
            // Matches by identity, not by equals.
            if (item.getData() == element) {
                return item;
            }
            TreeItem found = find(item.getItems(), element);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
