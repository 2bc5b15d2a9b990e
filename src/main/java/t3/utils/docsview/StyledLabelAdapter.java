/*
 * Adapts the program's StyledColumnLabel to JFace's styled label interface, so the label can be
 * used with a delegating styled cell label provider. Every text and image request is passed on to
 * the wrapped label unchanged.
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.tableview.StyledColumnLabel;

/**
 * A column's styled label as a JFace styled label provider.
 */
public class StyledLabelAdapter extends LabelProvider implements IStyledLabelProvider {

    private final StyledColumnLabel label;

    public StyledLabelAdapter(StyledColumnLabel label) {
        this.label = label;
    }

    @Override
    public StyledString getStyledText(Object element) {
        // The styled text, with its style ranges, comes straight from the wrapped label.
        return label.getStyledText(element);
    }

    @Override
    public Image getImage(Object element) {
        // Overrides LabelProvider's default so the image comes from the wrapped label.
        return label.getImage(element);
    }
}
