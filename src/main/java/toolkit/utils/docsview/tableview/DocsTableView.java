/*
 * Turns BSON documents into grid rows, builds one column per distinct top-level field, and keeps
 * widths, collapsed state and the sort marker in step with a shared DocsTableViewState.
 * setDocuments converts the documents, reloadColumns rebuilds the headers and the input, and
 * refreshColumns applies the widths and the sort marker. The documents and rows lists stay
 * parallel by index, which selection and dragging rely on to find a row's source document.
 */
package toolkit.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.ResultView;
import t3.utils.conversion.DocumentConverter;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.FocusHandler;
import t3.utils.docsview.ValueFormatter;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.table.GridColumn;
import t3.utils.table.GridTable;

/**
 * The documents grid of a documents view: one row per document, one column per top-level field (_id first, the rest
 * as they come); a header click sorts by the field, a collapsed column shows nothing until it is clicked.
 */
public class DocsTableView {

    /**
     * Width of a collapsed column, which is also handed to each CellUpdater.
     */
    private static final int COLLAPSED_WIDTH = 24;

    private static final int DEFAULT_WIDTH = 150;

    /** Cell selection mode: the focused cell is drawn while it is on (a drag turns it on while it lasts). */
    static final class SelectionMode {

        private final FocusHandler focus;

        private boolean active;

        SelectionMode(FocusHandler focus) {
            this.focus = focus;
            focus.setEnabled(false);
        }

        boolean isActive() {
            return active;
        }

        /**
         * Flips the mode and turns focus-cell drawing on or off to match.
         */
        void toggle() {
            active = !active;
            focus.setEnabled(active);
        }
    }

    final GridTable table;

    final ResultView controller;

    final SelectionMode selectionMode;

    final ValueFormatter valueFormatter = new ValueFormatter();

    final boolean monochrome = false;

    /**
     * Kept so that refreshColumns can redraw the header marker after the columns are rebuilt.
     */
    SortKey sortKey = SortKey.NATURAL;

    private final DocsTableViewState viewState;

    private final ViewRefreshCallback refreshCallback = new ViewRefreshCallback(this);

    /**
     * Insertion order mirrors the column order built in reloadColumns, and the keys are the live
     * headers of the current build.
     */
    private final Map<GridColumn, CellUpdater> columns = new LinkedHashMap<>();

    /**
     * Same length and order as rows, so index i of one matches index i of the other.
     */
    private List<Document> documents = List.of();

    private List<TableRow> rows = List.of();

    public DocsTableView(Composite parent, ResultView controller, DocsTableViewState viewState) {
        this.controller = controller;
        this.viewState = viewState;
        table = new GridTable(parent);
        FocusHandler focus = new FocusHandler(table.getViewer());
        table.getViewer().setFocusCellManager(new TableViewerFocusCellManager(table.getViewer(), focus));
        selectionMode = new SelectionMode(focus);
        viewState.addListener(refreshCallback);
        getTable().addDisposeListener(new ViewDisposeListener(this));
        // Dragging copies the selected documents as JSON text, one document per line.
        DragSource drag = new DragSource(getTable(), DND.DROP_COPY);
        drag.setTransfer(TextTransfer.getInstance());
        drag.addDragListener(new DragSourceHandler(this,
                () -> getSelectedDocuments().stream().map(Document::toJson).collect(Collectors.joining("\n"))));
        new TableViewMenu(this, viewState);
    }

    public Control getControl() {
        return getTable();
    }

    public Table getTable() {
        return table.getViewer().getTable();
    }

    /** Shows the documents, with columns for their fields. */
    public void setDocuments(List<Document> documents) {
        this.documents = documents;
        // Each document is converted once, and the rows keep the order of the input list.
        rows = documents.stream().map(d -> new TableRow(DocumentConverter.convert(d))).collect(Collectors.toList());
        reloadColumns();
    }

    public List<Document> getSelectedDocuments() {
        List<Document> selected = new ArrayList<>();
        for (Object row : ((IStructuredSelection) table.getViewer().getSelection()).toList()) {
            // TableRow does not override equals, so indexOf finds this exact row object, and its
            // index is the same in documents.
            selected.add(documents.get(rows.indexOf(row)));
        }
        return selected;
    }

    /** Shows the key's column and direction on the header. */
    public void showSort(SortKey sortKey) {
        this.sortKey = sortKey;
        // Matches the key's column to a current header by field name; if nothing matches, or the
        // order is natural, the header's sort marker and direction are cleared.
        GridColumn sorted = sortKey.getSortColumn().flatMap(c -> columns.keySet().stream()
                .filter(header -> header.getName().equals(c.getName())).findFirst()).orElse(null);
        getTable().setSortColumn(sorted == null ? null : sorted.getColumn());
        getTable().setSortDirection(sorted == null ? SWT.NONE : sortKey.getSortOrder().getDirection().getSwtSortDirectionCorrected());
    }

    DataColumn columnOf(GridColumn header) {
        return columns.get(header).column;
    }

    void reloadColumns() {
        table.removeColumns();
        columns.clear();
        Map<String, FieldType> fields = new LinkedHashMap<>();
        for (TableRow row : rows) {
            DocumentRecord record = row.getEntry().getRecord();
            for (DocumentElement field : record.getFields()) {
                // putIfAbsent keeps the order in which fields are first seen and the type from the
                // first document that has the field; for example, {_id, a:1} then {_id, a:"x", b}
                // give the columns _id, a (with the type of 1), b.
                fields.putIfAbsent(field.getName(), field.getFieldType());
            }
        }
        List<String> names = new ArrayList<>(fields.keySet());
        // _id gets priority 0 so it comes first, and the other names stay in the order they were
        // first met.
        names.sort(new HierarchicalOrder(Map.of("_id", 0), new ArrayList<>(names), FieldOrderMode.Original).getComparator());
        for (String name : names) {
            DataColumn column = new DataColumn(name, fields.get(name));
            GridColumn header = table.addColumn(name, new TableLabelProvider(this, viewState, column));
            CellUpdater updater = new CellUpdater(this, header, viewState, column, COLLAPSED_WIDTH);
            columns.put(header, updater);
            header.addColumnListener(updater);
            header.addColumnListener(new SortHeaderClickListener(this, viewState, column, header));
        }
        table.getViewer().setInput(rows);
        refreshColumns();
    }

    /** Gives the columns the widths and headers of the column state. */
    void refreshColumns() {
        for (Map.Entry<GridColumn, CellUpdater> entry : columns.entrySet()) {
            DataColumn column = entry.getValue().column;
            // A collapsed column gets 24 pixels; any other column gets its saved width, or 150
            // when none is saved.
            entry.getKey().setWidth(viewState.isCollapsed(column) ? COLLAPSED_WIDTH : viewState.getColumnWidth(column, DEFAULT_WIDTH));
            entry.getValue().columnResized();
        }
        table.getViewer().refresh();
        // The headers were recreated, so the sort marker is applied again to the new GridColumn
        // objects.
        showSort(sortKey);
    }

    void expandColumn(GridColumn header, DataColumn column) {
        // Only records the expansion in the view state; the grid itself is not touched here.
        viewState.expand(column);
    }

    /** Runs the query again, keeping the grid's position. */
    void refresh() {
        controller.load(true);
    }

    void handleDisposed() {
        viewState.removeListener(refreshCallback);
    }
}
