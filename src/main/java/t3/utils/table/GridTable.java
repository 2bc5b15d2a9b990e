/*
 * Builds a bordered, multi-select, full-row table with headers and grid lines under a DocsViewer
 * fed by an array content provider, and tracks the cell the user last picked. Columns from
 * addColumn go into a list whose order matches the viewer's column indexes, which the mouse
 * handler uses to map a clicked cell to its GridColumn. Row selection events update only the row,
 * while setCellSelection drives the table the other way.
 */
package t3.utils.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.docsview.DocsViewer;

/**
 * A grid of rows with one column per field, on a table viewer; it keeps a selected cell (row and column).
 */
public class GridTable {

    /** A selected cell: the row's index (-1 for none) and its column (null for none). */
    public record CellSelection(int row, GridColumn column) {

        public CellSelection withColumn(GridColumn newColumn) {
            return new CellSelection(row, newColumn);
        }
    }

    private final DocsViewer viewer;

    /**
     * Kept in creation order, so position i is viewer column i; removeColumns empties it together
     * with the SWT columns.
     */
    private final List<GridColumn> columns = new ArrayList<>();

    private CellSelection cellSelection = new CellSelection(-1, null);

    public GridTable(Composite parent) {
        viewer = new DocsViewer(new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION));
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A row selection event keeps the last column; getSelectionIndex gives -1 when no row is
        // selected, matching the none value.
        viewer.getTable().addListener(SWT.Selection,
                e -> cellSelection = new CellSelection(viewer.getTable().getSelectionIndex(), cellSelection.column()));
        viewer.getTable().addListener(SWT.MouseDown, e -> {
            ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
            if (cell != null) {
                // A press on column 2 of row 5 stores (5, columns.get(2)); a press outside any
                // cell leaves the selection as it was.
                cellSelection = new CellSelection(viewer.getTable().indexOf((TableItem) cell.getItem()), columns.get(cell.getColumnIndex()));
            }
        });
        // Without this support the viewer would not show the tooltip text the label providers
        // return.
        ColumnViewerToolTipSupport.enableFor(viewer);
    }

    public DocsViewer getViewer() {
        return viewer;
    }

    public List<GridColumn> getColumns() {
        // Returns a copy, so callers cannot add or remove entries in the list that tracks the
        // viewer's columns.
        return new ArrayList<>(columns);
    }

    /** Adds a column at the end whose cells the label provider draws. */
    public GridColumn addColumn(String name, RichLabelProvider label) {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        // Forwards each cell query to the RichLabelProvider for the row element, so text, image,
        // colours, font and tooltip all come from one object.
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return label.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return label.getImage(element);
            }

            @Override
            public Color getForeground(Object element) {
                return label.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                return label.getBackground(element);
            }

            @Override
            public Font getFont(Object element) {
                return label.getFont(element);
            }

            @Override
            public String getToolTipText(Object element) {
                return label.getToolTipText(element);
            }
        });
        GridColumn column = new GridColumn(viewerColumn.getColumn(), name);
        columns.add(column);
        return column;
    }

    public void removeColumns() {
        columns.forEach(column -> column.getColumn().dispose());
        columns.clear();
        // The row stays, since the items are untouched, but the old column no longer exists, so it
        // is cleared.
        cellSelection = new CellSelection(cellSelection.row(), null);
    }

    public int indexOf(GridColumn column) {
        return columns.indexOf(column);
    }

    /** Lays the rows out again after a column's width changed. */
    public void handleColumnResized(int index, int width) {
        // An index of -1, as indexOf gives for a column not in this grid, skips the redraw.
        if (index >= 0) {
            viewer.getTable().redraw();
        }
    }

    public void refreshColumn(GridColumn column) {
        // Refreshes every row and column of the viewer, not only the given one.
        viewer.refresh();
    }

    public CellSelection getCellSelection() {
        return cellSelection;
    }

    /** Selects the cell's row and scrolls the cell into view. */
    public void setCellSelection(CellSelection selection) {
        cellSelection = selection;
        // A row of -1 leaves the table's selection as it is; indexOf gives -1 for a null column.
        if (selection.row() >= 0) {
            viewer.getTable().setSelection(selection.row());
        }
        viewer.revealItem(selection.row(), indexOf(selection.column()));
    }
}
