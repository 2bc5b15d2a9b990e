/*
 * Extends JFace's owner-draw focus highlighter with a switch that lets the grid turn its
 * focus-cell drawing off and on.
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Draws the focused cell of a grid, while enabled.
 */
public class FocusHandler extends FocusCellOwnerDrawHighlighter {

    private final ColumnViewer viewer;
    /**
     * The switch starts on, so the focused cell is drawn normally until it is disabled.
     */
    private boolean enabled = true;

    public FocusHandler(ColumnViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Redraws the control so the change shows at once, without waiting for the next paint.
        viewer.getControl().redraw();
    }

    @Override
    protected boolean onlyTextHighlighting(ViewerCell cell) {
        // While disabled, the method always asks the base highlighter for text-only highlighting.
        return !enabled || super.onlyTextHighlighting(cell);
    }
}
