/*
 * A Composite hosting one SWT table driven by a JFace viewer, whose columns (ColumnSpec) and row
 * items are both supplied through setItems. Each column is tracked by a ColumnWrapper, looked up
 * by spec identity, by SWT TableColumn and by name, and updateColumn pushes a spec's text, size,
 * alignment, labels, listeners and editing support onto the widget. The constructor calls
 * initTable, which builds the viewer and then calls bindListeners to wire events. Column sizes can
 * be loaded from and saved to a PreferenceNode, and check boxes are driven by a CheckProvider.
 */
package t3.utils.tableview;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.Platform;
import t3.utils.TextUtils2;
import t3.utils.docsview.DocsViewer;
import t3.utils.docsview.FocusHandler;
import t3.utils.docsview.LabelAdapter;
import t3.utils.docsview.StyledLabelAdapter;
import toolkit.utils.docsview.tableview.ColumnAttributes;
import toolkit.utils.docsview.tableview.SortDirection;
import t3.utils.gui.TableEditorHelper;
import t3.utils.prefs.PreferenceNode;
import t3.utils.ui.DisplayState;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;

/**
 * A composite wrapping an SWT table whose columns are described by {@link ColumnSpec}s.
 */
@SuppressWarnings("MissortedModifiers")
public final class ColumnTableView extends Composite implements TableApi {
    /**
     * Selects the virtual table factories in initTable.
     */
    private final boolean virtual;
    private final boolean flat;
    /**
     * The order (ascending or descending) that sortColumn is sorted in
     */
    private SortDirection sortOrder = SortDirection.Natural;
    /**
     * True for createWeighted views: columns are sized by weights through a TableColumnLayout set
     * as this composite's layout. False means fixed pixel widths inside a one-column grid layout.
     */
    private final boolean useColumnLayout;
    /**
     * Created lazily by the first setItems call in weighted mode, and null before that.
     */
    private TableColumnLayout columnLayout;
    /**
     * Remembered together with headerVisible so that bindListeners can reapply them to the table.
     */
    private boolean linesVisible;
    private boolean headerVisible;
    /**
     * The optional item comparator set via {@link #setComparator(Comparator)}
     */
    Comparator comparator;
    /**
     * Immutable copy of the rows passed to the last setItems; null until then.
     */
    private ImmutableList items;
    /**
     * Drag and Drop support, set via {@link #addDragSupport(int, Transfer[], DragSourceAdapter)}
     */
    private DragSupport dragSupport;
    /**
     * Current sort column
     */
    private ColumnSpec sortColumn;
    /**
     * Optional formatter to allow persisting column widths
     */
    private PreferenceNode formatter;
    /**
     * Handles check state for checked tables (table style SWT.CHECK)
     */
    private CheckProvider checkProvider;
    /**
     * Maps each row to its position in the last setItems list, using equals and hashCode. For a
     * duplicate row the later position wins: for [a, b, a], a maps to 2.
     */
    private final HashMap indexMap = new HashMap();

    private boolean ownerDraw;
    /**
     * Cancels a drag by setting doit to false; it is hooked to the table's DragSource on Windows
     * while drag detection is off.
     */
    private Listener dragBlocker;

    private final boolean columnsMovable;
    /**
     * The SWT Table instance shown by the view
     */
    Table table;
    /**
     * The standard docsview-style viewer we create for TableApi types
     *
     * @see DocsViewer
     */
    private DocsViewer viewer;
    private FocusHandler focusHandler;


    Menu contextMenu = null;


    /**
     * The current columns
     *
     * @see #setItems(List, List)
     */
    final List<ColumnWrapper> columns = new ArrayList<>();
    /**
     * A map from columns specs to {@link ColumnWrapper}s
     */
    private final Map<ColumnSpec, ColumnWrapper> itemToColumn = new IdentityHashMap<>();
    /**
     * A map from SWT {@link TableColumn}s to {@link ColumnWrapper}s
     */
    private final Map<TableColumn, ColumnWrapper> columnToColumn = new IdentityHashMap<>();

    /**
     * Only columns with a non-null name are indexed, and several columns may share one name.
     */
    private final ListMultimap<String, ColumnWrapper> nameIndex = ArrayListMultimap.create();

    /**
     * A set, so adding the same listener twice registers it only once.
     */
    final Set<TableEventListener> listeners = new HashSet<>();

    /**
     * Guards the viewer refresh in updateColumn through UiUtils.runLocked.
     */
    private final Object updateLock = new Object();

    private ColumnTableView(Composite parent, int flags, boolean virtual, boolean flat, boolean staticColumnSize, boolean columnsMovable) {
        super(parent, flags);
        this.virtual = virtual;
        this.flat = flat;
        this.useColumnLayout = staticColumnSize;
        this.columnsMovable = columnsMovable;
        // Created before initTable because updateDragSource may later add it to or remove it from
        // the DragSource.
        dragBlocker = event -> event.doit = false;

        // Weighted views skip the grid layout because setItems installs the TableColumnLayout
        // later.
        if (!staticColumnSize) {
            setLayout(GridLayoutBuilder.create().numColumns(1).makeColumnsEqualWidth(false).spacing(0, 0).margin(0, 0).padding(0, 0, 0, 0).build());
        }
        initTable();
    }

    /**
     * Plain factories build fixed-width views, so column sizes come from ColumnSpec widths.
     */
    public static ColumnTableView create(Composite parent, int style, boolean virtual) {
        return create(parent, style, virtual, false);
    }

    public static ColumnTableView create(Composite parent, int style, boolean virtual, boolean flat) {
        return create(parent, style, virtual, flat, false);
    }

    public static ColumnTableView create(Composite parent, int style, boolean virtual, boolean flat, boolean columnsMovable) {
        return new ColumnTableView(parent, style, virtual, flat, false, columnsMovable);
    }

    /**
     * Weighted factories size columns by ColumnSpec weights through a TableColumnLayout.
     */
    public static ColumnTableView createWeighted(Composite parent, int style, boolean virtual) {
        return createWeighted(parent, style, virtual, false);
    }

    public static ColumnTableView createWeighted(Composite parent, int style, boolean virtual, boolean flat) {
        return createWeighted(parent, style, virtual, flat, false);
    }

    public static ColumnTableView createWeighted(Composite parent, int style, boolean virtual, boolean flat, boolean columnsMovable) {
        return new ColumnTableView(parent, style, virtual, flat, true, columnsMovable);
    }


    private void initTable() {
        // The four table flavours come from the virtual and flat flags; for example virtual=true
        // and flat=false gives VIRTUAL_TABLE.
        if (virtual) {
            if (flat) {
                table = WidgetFactory.VIRTUAL_FLAT_TABLE.createTable(this);
            } else {
                table = WidgetFactory.VIRTUAL_TABLE.createTable(this);
            }
        } else {
            if (flat) {
                table = WidgetFactory.FLAT_TABLE.createTable(this);
            } else {
                table = WidgetFactory.TABLE.createTable(this);
            }
        }

        // Grid layout data is only meaningful when this composite uses the grid layout set in the
        // constructor.
        if (!useColumnLayout) {
            table.setLayoutData(LayoutDataBuilder.create().span(4, 4).grab(true, true).build());
        }


        // On Mac and Linux a drag gesture moves keyboard focus to the table first.
        if (Platform.isMac() || Platform.isLinux()) {
            table.addDragDetectListener(event -> table.setFocus());
        }

        viewer = new DocsViewer(table);
        // Clears the SWT.CHECK bit from every EraseItem event the table raises.
        table.addListener(SWT.EraseItem, new CheckStateSuppressor(this));

        focusHandler = new FocusHandler(viewer);
        // The focus cell manager tracks the focused cell, and focusHandler lets setFocusEnabled
        // switch that tracking on and off.
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(viewer, focusHandler);
        viewer.setFocusCellManager(focusCellManager);

        ColumnViewerToolTipSupport.enableFor(viewer);

        TableEditorHelper cellEditorActivationStrategy = new TableEditorHelper(viewer);

        // Tab moves the editor to the next row instead of the next column, and editing can be
        // started from the keyboard.
        TableViewerEditor.create(viewer, focusCellManager, cellEditorActivationStrategy,
                ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        viewer.setContentProvider(new ContentProvider(this));

        contextMenu = new Menu(table);
        table.setMenu(contextMenu);
        // Must run last because the listeners it binds use the viewer, the table and the context
        // menu created above.
        bindListeners();
    }

    @Override
    public void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
    }

    /**
     * Reapplies the remembered sort, line, header, input, drag and comparator state; at
     * construction these still hold their initial values.
     */
    private void bindListeners() {
        setSortColumn(sortColumn, sortOrder);
        setLinesVisible(linesVisible);
        setHeaderVisible(headerVisible);
        viewer.setInput(items);
        if (dragSupport != null) {
            addDragSupport(dragSupport.operations, dragSupport.transfers, dragSupport.adapter);
        }
        if (comparator != null) {
            setComparator(comparator);
        }

        listeners.forEach(this::addListener);
        contextMenu.addMenuListener(new MenuAdapter(this));
        table.addFocusListener(new FocusAdapter(this));
        table.addMouseListener(new MouseAdapter(this));
        table.addKeyListener(new KeyAdapter(this));
        // Each traversal key goes to keyPressed, and left or right arrows also fire onEnter on
        // every listener.
        table.addTraverseListener(event -> {
            listeners.forEach(listener -> listener.keyPressed(event));
            if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT) {
                listeners.forEach(listener -> listener.onEnter());
            }
        });

        // A check-box toggle arrives as a Selection event with detail SWT.CHECK, and the item's
        // new checked state is passed to the provider with the row data.
        table.addListener(SWT.Selection, event -> {
            if (event.detail == SWT.CHECK && event.item instanceof TableItem && checkProvider != null) {
                TableItem tableItem = ((TableItem) event.item);
                Object item = tableItem.getData();
                checkProvider.onCheckChanged(item, tableItem.getChecked());
            }
        });
        table.addSelectionListener(new SelectionHandler(this));

        table.addDisposeListener(new DisposeHandler(this));
    }


    public TableViewer getViewer() {
        return viewer;
    }

    @Override
    public void setLinesVisible(boolean show) {
        linesVisible = show;
        table.setLinesVisible(linesVisible);
    }

    @Override
    public void setHeaderVisible(boolean show) {
        headerVisible = show;
        table.setHeaderVisible(show);
    }

    @Override
    public void removeListener(TableEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(TableEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Setting null is a no-op only while no comparator exists; once one is set, passing null
     * throws.
     */
    @Override
    public void setComparator(Comparator comparator) {
        if (comparator == null) {
            if (this.comparator != null) {
                throw new IllegalStateException("Once a comparator has been set, it cannot be removed.");
            }
            return;
        }

        this.comparator = comparator;
        // The viewer sorts through a ColumnComparator built on this view, and the comparator field
        // is package-visible.
        this.viewer.setComparator(new ColumnComparator(this));
    }


    public void addDragSupport(int operations, Transfer[] transferAgents, DragSourceAdapter dragListener) {
        // The parameters are kept in dragSupport so bindListeners can register them again.
        dragSupport = new DragSupport(operations, transferAgents, dragListener);
        viewer.addDragSupport(dragSupport.operations, dragSupport.transfers, dragSupport.adapter);
    }


    @Override
    public int getItemCount() {
        return table.getItemCount();
    }

    @Override
    public int getColumnCount() {
        // Counts the column wrappers, not the SWT table's columns.
        return columns.size();
    }

    @Override
    public Collection getItemsByName(String name) {
        // Guava returns an empty list for an unknown name, so this gives an empty result, not
        // null.
        return nameIndex.get(name).stream().map(wrapper -> wrapper.spec).collect(Collectors.toList());
    }

    @Override
    public void updateColumn(ColumnSpec spec) {
        // Specs are matched by identity; a spec that belongs to no current column is ignored.
        ColumnWrapper column = findColumn(spec).orElse(null);
        if (column == null) {
            return;
        }

        final ColumnLabel label = spec.getLabel();
        final ColumnEditorProvider editorProvider = spec.getEditorProvider();

        column.column.setText(spec.getText());
        // Column header images are not set on Linux.
        if (!Platform.isLinux()) {
            column.column.setImage(spec.getImage());
        }

        // Weighted views feed the spec weight to the layout; otherwise the pixel width is applied
        // only when it differs from the current width.
        if (useColumnLayout) {
            columnLayout.setColumnData(column.column, new ColumnWeightData(spec.getWeight()));
        } else {
            int currentWidth = column.column.getWidth();
            int specWidth = spec.getWidth();
            if (currentWidth != specWidth) {
                column.column.setWidth(specWidth);
            }
        }

        column.column.setAlignment(spec.getAlignment());

        // Styled labels get a DelegatingStyledCellLabelProvider with owner draw on only on Linux;
        // the provider is stored in the wrapper so setOwnerDraw can toggle it later.
        if (label instanceof StyledColumnLabel) {
            StyledColumnLabel styledLabel = (StyledColumnLabel) label;
            StyledLabelAdapter adapter = new StyledLabelAdapter(styledLabel);
            StyledCellLabelProvider labelProvider = new DelegatingStyledCellLabelProvider(adapter);
            labelProvider.setOwnerDrawEnabled(Platform.isLinux());
            column.labelProvider = labelProvider;
            column.viewerColumn.setLabelProvider(labelProvider);
        } else {
            LabelAdapter adapter = new LabelAdapter(label);
            column.labelProvider = adapter;
            column.viewerColumn.setLabelProvider(adapter);
        }

        // The previous listener is removed first so repeated updates never stack header-click or
        // resize listeners on one column.
        if (column.selectionListener != null) {
            column.column.removeSelectionListener(column.selectionListener);
        }
        column.column.addSelectionListener(column.selectionListener = new ColumnSelectionListener(this, spec));

        if (column.resizeListener != null) {
            column.column.removeControlListener(column.resizeListener);
        }
        column.column.addControlListener(column.resizeListener = new ColumnResizeListener(this, column));


        column.viewerColumn.setEditingSupport(new ColumnEditingSupport(this, viewer, editorProvider));

        // Refreshes the whole viewer, so setItems and applyWidths refresh once per column; the
        // disposed check keeps it from touching a destroyed table.
        UiUtils.runLocked(updateLock, () -> {
            if (!table.isDisposed()) {
                viewer.refresh();
            }
        });

    }


    @Override
    public Font getFont() {
        return table.getFont();
    }

    @Override
    public void showColumn(ColumnSpec column) {
        findColumn(column).ifPresent(wrapper -> table.showColumn(wrapper.column));
    }

    @Override
    public void showSelection() {
        table.showSelection();
    }

    @Override
    public void packColumn(int position) {
        if (table.isDisposed()) {
            return;
        }

        // The position is the creation index of the SWT column; a position past the last column is
        // ignored.
        if (position < table.getColumnCount()) {
            table.getColumn(position).pack();
        }
    }

    @Override
    public void setColumnWidth(int position, int width) {
        if (table.isDisposed()) {
            return;
        }

        if (position < table.getColumnCount()) {
            // The position is a display position, mapped to a creation index through the column
            // order: with order [2, 0, 1], position 0 resizes column 2.
            int col = table.getColumnOrder()[position];
            table.getColumn(col).setWidth(width);
        }
    }

    @Override
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public void setSortColumn(ColumnSpec column, SortDirection sortOrder) {
        // The spec and direction are stored so that setItems can reapply them after replacing the
        // columns.
        this.sortOrder = sortOrder;
        this.sortColumn = column;
        // A null or unknown spec clears the table's sort column while the direction is still
        // applied.
        table.setSortColumn(findColumn(column).map(wrapper -> wrapper.column).orElse(null));
        int direction = sortOrder.getSwtSortDirectionCorrected();
        table.setSortDirection(direction);
    }

    /**
     * Both lookups use identity maps, so only the exact wrapper or spec instance is found.
     */
    private Optional<ColumnWrapper> findColumnWrapper(TableColumn column) {
        return Optional.ofNullable(columnToColumn.getOrDefault(column, null));
    }

    private Optional<ColumnWrapper> findColumn(ColumnSpec column) {
        return Optional.ofNullable(itemToColumn.getOrDefault(column, null));
    }

    @Override
    public void refreshItems() {
        TableItem[] tableItems = table.getItems();
        if (tableItems != null) {
            // Rows with null data are skipped, so only items the table already holds get their
            // labels refreshed before the redraw.
            final Object[] item = Arrays.stream(tableItems).map(Widget::getData).filter(data -> data != null).toArray(Object[]::new);
            viewer.update(item, null);
        }

        table.redraw();
    }

    @Override
    public void refreshAll() {
        // The true argument also refreshes labels of rows that already exist.
        viewer.refresh(true);
        table.redraw();
    }


    @SuppressWarnings("unchecked")
    @Override
    public void setItems(List items, List columnSpecs) {
        // The caller's list is copied, and indexMap is rebuilt from it so indexOfItem matches this
        // order.
        this.items = ImmutableList.copyOf(items);
        indexMap.clear();
        for (int i = 0; i < items.size(); i++) {
            this.indexMap.put(items.get(i), i);
        }

        if (useColumnLayout && columnLayout == null) {
            columnLayout = new TableColumnLayout();
        }

        // Redraw stays off while columns are rebuilt, and the finally block turns it back on even
        // if adding a column throws.
        table.setRedraw(false);
        try { // dispose old columns
            while (!columns.isEmpty()) removeColumn(columns.get(0));

            // add new columns
            columnSpecs.forEach((Consumer<ColumnSpec>) this::addColumn);

            // Each wrapper's index starts as its creation position, before any reordering.
            for (int i = 0; i < columns.size(); i++) {
                columns.get(i).index = i;
            }
        } finally {
            table.setRedraw(true);
        }

        // Runs after the new columns exist, since it walks the column list.
        if (columnsMovable) {
            makeColumnsMovable();
        }

        // The map is rebuilt by pairing the i-th wrapper with the i-th spec, so columnSpecs must
        // yield one spec per column in the same order.
        itemToColumn.clear();

        Iterator iterator = columnSpecs.iterator();
        for (ColumnWrapper wrapper : columns) {
            wrapper.spec = (ColumnSpec) iterator.next();
            itemToColumn.put(wrapper.spec, wrapper);
            updateColumn(wrapper.spec);
        }

        // Input is set after the columns exist, then applyWidths replaces spec sizes with any
        // stored values before the refresh.
        viewer.setInput(items);
        applyWidths();
        viewer.refresh();

        // Check states need the rows to exist as table items, so they are set after the refresh.
        updateAllChecked();
        if (useColumnLayout) {
            setLayout(columnLayout);
        }
        layout(true, true);
        // The sort column is set again because the SWT columns it referred to were disposed.
        setSortColumn(sortColumn, sortOrder);

        // onLoaded fires once the rows, columns, checks and layout are all in place.
        listeners.forEach(TableEventListener::onLoaded);
    }

    private void addColumn(ColumnSpec column) {
        TableViewerColumn viewerColumn;
        // Weighted mode creates the TableColumn itself and wraps it, while fixed mode lets the
        // viewer column create one.
        if (useColumnLayout) {
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            viewerColumn = new TableViewerColumn(viewer, tableColumn);
        } else {
            viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        }
        // The current column count, that is the new column's creation position, goes to the
        // wrapper.
        ColumnWrapper wrapper = new ColumnWrapper(this, column, viewerColumn, columns.size());

        itemToColumn.put(wrapper.spec, wrapper);
        columnToColumn.put(wrapper.column, wrapper);
        columns.add(wrapper);

        if (column.getName() != null) {
            nameIndex.put(column.getName(), wrapper);
        }

        // Links the spec to this view.
        column.bindView(this);
    }

    @SuppressWarnings("unchecked")
    private void removeColumn(ColumnWrapper spec) {
        spec.column.dispose();
        viewer.remove(spec.viewerColumn);
        itemToColumn.remove(spec.spec);
        columnToColumn.remove(spec.column);
        columns.remove(spec);

        // Matching entries are collected first and removed afterwards because the multimap cannot
        // be changed while its entry view is being iterated.
        List removals = new ArrayList();
        for (Map.Entry<String, ColumnWrapper> entry : nameIndex.entries()) {
            if (entry.getValue() == spec) {
                removals.add(entry);
            }
        }

        for (Map.Entry removal : (List<Map.Entry>) removals) {
            nameIndex.remove(removal.getKey(), removal.getValue());
        }
    }

    @Override
    public void update(Object item) {
        // A null item is ignored; otherwise its check state is updated and then its labels.
        if (item == null) {
            return;
        }

        updateChecked(item);
        viewer.update(item, null);
    }

    @Override
    public void refreshItem(Object item) {
        // Unlike update, this is a structural refresh of the item that also refreshes its labels.
        updateChecked(item);
        viewer.refresh(item, true, true);
    }

    @Override
    public boolean setFocus() {
        // Returns false instead of touching a disposed table.
        if (table.isDisposed()) {
            return false;
        }
        return table.setFocus();
    }


    @Override
    public void setDragDetectEnabled(boolean dragDetect) {
        table.setDragDetect(dragDetect);
        // Only on Windows is the table's DragSource also blocked while drag detection is disabled.
        if (Platform.isWindows()) {
            updateDragSource(!dragDetect);
        }
    }

    private void updateDragSource(boolean active) {
        // SWT stores a control's DragSource under the "DragSource" data key; with none present
        // nothing changes.
        Object data = table.getData("DragSource");
        if (data instanceof DragSource) {
            DragSource dragSource = (DragSource) data;
            // Removing first keeps at most one blocker attached, whatever the previous state was.
            dragSource.removeListener(DND.DragStart, dragBlocker);
            if (active) {
                dragSource.addListener(DND.DragStart, dragBlocker);
            }
        }
    }

    @Override
    public int indexOfColumn(ColumnSpec spec) {
        // The index is the column's display position, kept current by setItems and setColumnOrder;
        // -1 when the spec is unknown.
        return findColumn(spec).map(column -> column.index).orElse(-1);
    }

    public int getColumnPosition(ColumnSpec column) {
        return findColumn(column).map(spec -> spec.position).orElse(-1);
    }

    @Override
    public void setFormatter(PreferenceNode formatter) {
        // Stored sizes are applied right away to the current columns.
        this.formatter = formatter;
        applyWidths();
    }


    @Override
    public void setSelection(ViewSelection selection) {
        // When a focused column is given, the first selected item's index and that column's
        // position are revealed before the selection is set.
        if (selection.getFocusedColumn().isPresent()) {
            viewer.revealItem(selection.getItems().stream().map(this::indexOfItem).findFirst().orElse(-1), selection.getFocusedColumn().map(this::getColumnPosition).orElse(-1));
        }

        viewer.setSelection(new StructuredSelection(selection.getItems()), true);
    }

    @Override
    public void clearSelection() {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public ViewSelection getSelection() {
        // The focused cell's column index is mapped back to its spec; with no focus cell the
        // column stays null.
        ViewerCell cell = viewer.getColumnViewerEditor().getFocusCell();
        ColumnSpec column = null;
        if (cell != null) {
            column = (ColumnSpec) getColumnItem(cell.getColumnIndex()).orElse(null);
        }
        List selected = new ArrayList();
        // A disposed table yields an empty selection list.
        if (!table.isDisposed()) {
            selected = Arrays.stream(table.getSelection()).map(i -> i.getData()).collect(Collectors.toList());
        }
        return ViewSelection.of(selected).withFocusColumn(column);
    }


    @Override
    public int indexOfItem(Object item) {
        // Returns -1 for any item that was not in the last setItems list.
        return (Integer) indexMap.getOrDefault(item, -1);
    }

    @Override
    public Optional getItemAt(int index) {
        // The bounds come from the stored item list, not from the table's item count.
        if (index < 0 || index >= items.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(items.get(index));
    }

    @Override
    public ImmutableList getItems() {
        // Returns the column specs in creation order, not the row items.
        return ImmutableList.copyOf(columns.stream().map(col -> col.spec).collect(Collectors.toList()));
    }

    @Override
    public void setCheckProvider(CheckProvider checkProvider) {
        this.checkProvider = checkProvider;
        // Check boxes of all rows are refreshed immediately from the new provider.
        updateAllChecked();
    }

    @Override
    public DisplayState getDisplayState() {
        return UiUtils.captureState(table);
    }

    @Override
    public void setDisplayState(DisplayState state) {
        UiUtils.restoreState(table, state);
    }

    @Override
    public Optional getColumnItem(int index) {
        // The index is a creation index of an SWT column, mapped back to its spec.
        if (index < 0 || index >= table.getColumnCount()) {
            return Optional.empty();
        }

        return findColumnWrapper(table.getColumn(index)).map(cw -> cw.spec);
    }

    private void applyWidths() {
        // Does nothing until a formatter is set.
        if (formatter == null) {
            return;
        }

        columns.forEach(col -> {
            ColumnSpec spec = col.spec;
            if (useColumnLayout) {
                // Stored values are keyed by the normalized header text, and the spec's current
                // weight or width is the default when nothing is stored.
                spec.setWeight(formatter.get(TextUtils2.normalize(spec.getText()), spec.getWeight()));
            } else {
                spec.setWidth(formatter.get(TextUtils2.normalize(spec.getText()), spec.getWidth()));
            }
            updateColumn(spec);
        });
    }

    private void updateWidth(ColumnSpec column) {
        if (formatter == null) {
            return;
        }

        if (useColumnLayout) {
            // Saves the size under the same normalized key applyWidths reads, and flushes right
            // away.
            formatter.put(TextUtils2.normalize(column.getText()), column.getWeight());
        } else {
            formatter.put(TextUtils2.normalize(column.getText()), column.getWidth());
        }
        formatter.flush();
    }

    private void updateChecked(Object item) {
        // Only tables created with SWT.CHECK have check boxes.
        if ((table.getStyle() & SWT.CHECK) != 0) {
            final int index = indexOfItem(item);
            Widget widget = viewer.testFindItem(item);
            // Falling back to the list index is allowed only without a comparator, because sorting
            // would put rows at other table positions.
            if (widget == null && comparator == null && index >= 0 && index < table.getItemCount()) {
                widget = table.getItem(index);
            }
            if (widget instanceof TableItem) {
                ((TableItem) widget).setChecked(checkProvider != null && checkProvider.isChecked(item));
            }
        }
    }

    private void updateAllChecked() {
        if ((table.getStyle() & SWT.CHECK) != 0) {
            // Loops up to the table's item count and takes each row from the stored list.
            for (int i = 0; i < getItemCount(); i++) {
                getItemAt(i).ifPresent(spec -> updateChecked(spec));
            }
        }
    }

    public ItemHit hitTest(MouseEvent event) {
        Point point = new Point(event.x, event.y);
        TableItem item = getViewer().getTable().getItem(point);
        if (item != null) {
            Object data = item.getData();
            for (int i = 0; i < getColumnCount(); i++) {
                // The first column whose cell bounds contain the point wins; if the point is on no
                // cell the method returns null.
                if (item == null || item.getBounds(i).contains(point)) {
                    return new ItemHit(data, (ColumnSpec) getColumnItem(i).get());
                }
            }
        }
        return null;
    }


    @Override
    public boolean isOwnerDraw() {
        return ownerDraw;
    }

    @Override
    public void setOwnerDraw(boolean ownerDraw) {
        this.ownerDraw = ownerDraw;
        TableColumn[] columns = table.getColumns();
        // Only columns whose stored label provider is a StyledCellLabelProvider are affected.
        for (TableColumn column : columns) {
            ColumnWrapper wrapper = findColumnWrapper(column).orElse(null);
            if (wrapper != null && wrapper.labelProvider instanceof StyledCellLabelProvider) {
                //noinspection AccessingNonPublicFieldOfAnotherObject
                ((StyledCellLabelProvider) wrapper.labelProvider).setOwnerDrawEnabled(ownerDraw);
            }
        }
    }

    @Override
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public void setFocusEnabled(boolean focusEnabled) {
        focusHandler.setEnabled(focusEnabled);
    }


    @Override
    public int[] getColumnOrder() {
        return table.getColumnOrder();
    }

    @Override
    public void setColumnOrder(int[] order) {
        // order[i] is the creation index shown at display position i; for order [2, 0, 1], column
        // 2 gets index 0, column 0 index 1 and column 1 index 2.
        for (int i = 0; i < order.length; i++) {
            ColumnWrapper column = columns.get(order[i]);
            column.index = i;
        }
        table.setColumnOrder(order);
    }

    @Override
    public void moveIdColumnFirst() {
        // Only the first column flagged as an id column is used.
        Optional match = columns.stream().filter(col -> {
            ColumnAttributes attributes = col.spec.getAttribute(ColumnAttributes.class);
            return attributes != null && attributes.getFlags().isIdColumn();
        }).findFirst();

        int[] order = table.getColumnOrder();
        if (match.isPresent()) {
            final int index = ((ColumnWrapper) match.get()).index;
            if (index != 0) {
                // Moves the entry at the id column's position to the front and shifts the ones
                // before it right: order [0, 1, 2, 3] with index 2 becomes [2, 0, 1, 3].
                for (int i = index; i > 0; i--) {
                    int temp = order[i];
                    order[i] = order[i - 1];
                    order[i - 1] = temp;
                }
                setColumnOrder(order);
            }
        }
    }

    private void makeColumnsMovable() {
        if (columnsMovable) {
            columns.forEach(cw -> {
                ColumnAttributes attrs = cw.spec.getAttribute(ColumnAttributes.class);
                if (attrs != null) {
                    // Columns with attributes can move unless they are array value, array index or
                    // id columns; columns without attributes keep their default and get no move
                    // handler.
                    cw.column.setMoveable(!attrs.getFlags().isArrayValueColumn() && !attrs.getFlags().isArrayIndex()
                            && !attrs.getFlags().isIdColumn());
                    cw.column.addControlListener(new ColumnMoveHandler(this));
                }
            });
        }
    }
}
