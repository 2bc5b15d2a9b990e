package t3.utils.tableview;

import org.eclipse.swt.graphics.Image;

/**
 * What one column shows for an item.
 */
public interface ColumnLabel {

    String getText(Object item);

    /**
     * Gives no image by default, so only columns that show an image override this.
     */
    default Image getImage(Object item) {
        return null;
    }
}
