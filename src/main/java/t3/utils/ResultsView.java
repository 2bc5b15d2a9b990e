package t3.utils;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.swt.UiUtils;

/**
 * A single-selection list of IconItem rows, each drawn as an icon with a title and a grey line
 * under it. The viewer's input is an IconItem[].
 */
public class ResultsView {

    private final TreeViewer viewer;

    public ResultsView(Composite parent) {
        // One selected row at a time, with the highlight across the whole row.
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        Tree tree = viewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new ElementsContentProvider(this));
        viewer.setLabelProvider(new TwoLineLabelProvider(this, new TextProvider()));
        // Room for the two lines of text the label provider draws.
        tree.addListener(SWT.MeasureItem, e -> e.height = Math.max(e.height,
                2 * e.gc.getFontMetrics().getHeight() + UiUtils.scaleY(15)));
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** Selects the first row, if any, and tells the selection listeners. */
    public void selectFirst() {
        Tree tree = viewer.getTree();
        // With no rows nothing is selected and no listener is told.
        if (tree.getItemCount() > 0) {
            // Passing true scrolls the row into view; setSelection also notifies the selection
            // listeners.
            viewer.setSelection(new StructuredSelection(tree.getItem(0).getData()), true);
        }
    }

    /** Text for rows that are no IconItem. */
    private static final class TextProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
        /**
         * Plain text with no styles, taken from LabelProvider.getText: the element's toString, or
         * "" for null.
         */
        @Override
        public StyledString getStyledText(Object element) {
            return new StyledString(getText(element));
        }
    }
}
