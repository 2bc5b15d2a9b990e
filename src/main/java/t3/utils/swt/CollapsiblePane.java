package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A section with a title bar that folds its content away and back. The content is made as a
 * child of the pane and then handed to {@link #addSection}.
 */
public class CollapsiblePane extends Composite {

    /**
     * One flag for the whole pane: each section's toggle sets it, and a section added later starts
     * in the last state set.
     */
    private boolean expanded;

    public CollapsiblePane(final Composite parent, final boolean expanded) {
        super(parent, SWT.NONE);
        this.expanded = expanded;
        setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
    }

    /** Puts a title bar above the content; a click on it folds or unfolds the content. */
    public Button addSection(final String title, final Control content) {
        final Button header = new Button(this, SWT.TOGGLE | SWT.LEFT | SWT.FLAT);
        header.setText(title);
        header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The header is made after the content, so it is moved above it to show as a title bar.
        header.moveAbove(content);
        header.setSelection(expanded);
        header.addListener(SWT.Selection, e -> setExpanded(content, header.getSelection()));
        setExpanded(content, expanded);
        return header;
    }

    public Button addPane(final String title, final Control content) {
        return addSection(title, content);
    }

    public Button setContent(final String title, final Control content) {
        return addSection(title, content);
    }

    private void setExpanded(final Control content, final boolean show) {
        expanded = show;
        // Excluding the content from the grid frees its space when folded; hiding it alone would
        // leave a gap. Content with other layout data is only hidden.
        if (content.getLayoutData() instanceof GridData) {
            ((GridData) content.getLayoutData()).exclude = !show;
        }
        content.setVisible(show);
        UiUtils.refreshLayout(this);
    }
}
