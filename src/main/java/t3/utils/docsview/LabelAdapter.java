/*
 * Adapts the program's ColumnLabel to JFace by passing each text and image request on to it.
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.tableview.ColumnLabel;

/**
 * A column's label as a JFace label provider.
 */
public class LabelAdapter extends ColumnLabelProvider {

    /**
     * All text and images come from this label; the adapter keeps no state of its own.
     */
    private final ColumnLabel label;

    public LabelAdapter(ColumnLabel label) {
        this.label = label;
    }

    @Override
    public String getText(Object element) {
        return label.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        return label.getImage(element);
    }
}
