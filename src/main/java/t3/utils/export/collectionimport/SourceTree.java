/*
 * Builds a one-column check box tree over a list of DatabaseNode roots whose children are their
 * collections, and keeps each node's TriState selection in step with the boxes. Checking a
 * database sets all its collections; checking a collection recomputes its database from how many
 * collections are fully checked. Names are edited in place through a text cell editor that renames
 * the node. Both kinds of change end by calling the registered change listeners with the node that
 * changed.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TriState;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * The databases and collections of a dump, each with a three-state check box; a database is
 * checked with all its collections, grey when only some are. A name is edited in place to restore
 * it under another name.
 */
class SourceTree extends Composite {

    private final Label title;
    private final CheckboxTreeViewer viewer;
    /**
     * Called in the order added, after every rename and every check change.
     */
    private final List<Consumer<SourceTreeNode>> changeListeners = new ArrayList<>();

    static SourceTree create(Composite parent, List<DatabaseNode> roots) {
        return new SourceTree(parent, roots);
    }

    private SourceTree(Composite parent, List<DatabaseNode> roots) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        title = new Label(this, SWT.NONE);
        viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the roots list given to setInput.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                // Only a database has children, so a collection always shows as a leaf.
                return element instanceof DatabaseNode ? ((DatabaseNode) element).getCollections().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // SourceTreeNode returns null by default, which makes databases the top level.
                return ((SourceTreeNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(400);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((SourceTreeNode) element).getName();
            }
        });
        column.setEditingSupport(new EditingSupport(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return new TextCellEditor(viewer.getTree());
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                return ((SourceTreeNode) element).getName();
            }

            @Override
            protected void setValue(Object element, Object value) {
                ((SourceTreeNode) element).rename(value.toString().trim());
                // Only this item's label is redrawn; a rename leaves every check state as it was.
                viewer.update(element, null);
                changed((SourceTreeNode) element);
            }
        });
        viewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                // MIDDLE counts as checked and isGrayed draws it grey, so a partly selected
                // database shows a grey tick.
                return ((SourceTreeNode) element).getSelection() != TriState.FALSE;
            }

            @Override
            public boolean isGrayed(Object element) {
                return ((SourceTreeNode) element).getSelection() == TriState.MIDDLE;
            }
        });
        viewer.addCheckStateListener(event -> {
            SourceTreeNode node = (SourceTreeNode) event.getElement();
            // The viewer reports only checked or unchecked, so a click never sets MIDDLE directly;
            // clicking a grey database checks it and all its collections.
            TriState state = event.getChecked() ? TriState.TRUE : TriState.FALSE;
            node.setSelection(state);
            if (node instanceof DatabaseNode) {
                ((DatabaseNode) node).getCollections().forEach(collection -> collection.setSelection(state));
            } else {
                // Only collections reach this branch, and their parent is the database that must
                // be recomputed.
                DatabaseNode database = node.getParent();
                // Only fully TRUE collections are counted: with 3 collections, 0 gives FALSE, 3
                // gives TRUE and 2 gives MIDDLE.
                long checked = database.getCollections().stream().filter(c -> c.getSelection() == TriState.TRUE).count();
                database.setSelection(checked == 0 ? TriState.FALSE
                    : checked == database.getCollections().size() ? TriState.TRUE : TriState.MIDDLE);
            }
            // A full refresh is needed because a click also changes the parent's or the children's
            // state, not just the clicked row's.
            viewer.refresh();
            changed(node);
        });
        // The input is set last, once the content, label, editing and check providers are in
        // place.
        viewer.setInput(roots);
    }

    private void changed(SourceTreeNode node) {
        changeListeners.forEach(listener -> listener.accept(node));
    }

    void setTitle(String text) {
        title.setText(text);
    }

    void expandAll() {
        viewer.expandAll();
    }

    void refresh() {
        viewer.refresh();
    }

    void addChangeListener(Consumer<SourceTreeNode> listener) {
        changeListeners.add(listener);
    }
}
