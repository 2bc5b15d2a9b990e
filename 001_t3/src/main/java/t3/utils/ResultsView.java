package t3.utils;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * A list of IconItem rows, each an icon with a primary and a grey secondary line.
 */
public class ResultsView {

    private final TreeViewer viewer;

    public ResultsView(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        Tree tree = viewer.getTree();
        if (parent.getLayout() instanceof GridLayout) {
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        viewer.setContentProvider(new ElementsContentProvider(this));
        viewer.setLabelProvider(new TwoLineLabelProvider(this, new PrimaryText()));
        GC gc = new GC(tree);
        int rowHeight = 2 * gc.getFontMetrics().getHeight() + 15;
        gc.dispose();
        tree.addListener(SWT.MeasureItem, e -> e.height = Math.max(e.height, rowHeight));
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * Selects the first row, telling the selection listeners.
     */
    public void selectFirst() {
        Object[] elements = ((ElementsContentProvider) viewer.getContentProvider()).getElements(viewer.getInput());
        if (elements.length > 0) {
            viewer.setSelection(new StructuredSelection(elements[0]), true);
        }
    }

    /** The primary line as the row's text, for accessibility and type-ahead. */
    private static final class PrimaryText extends LabelProvider implements IStyledLabelProvider {

        @Override
        public StyledString getStyledText(Object element) {
            return new StyledString(element instanceof IconItem ? ((IconItem) element).getPrimaryText() : String.valueOf(element));
        }
    }
}
