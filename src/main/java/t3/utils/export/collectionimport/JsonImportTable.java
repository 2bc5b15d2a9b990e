/*
 * Composite that wraps an SWT table viewer over a list of ImportEntry rows, with columns for
 * source, target database, target collection, insertion mode and data masking. Database,
 * collection and mode can be edited in the cell, and a context menu sets database, collection or
 * mode on all selected rows at once. The viewer, the table and the two callbacks are package
 * fields that the editing supports and listeners read back from this owner.
 */
package t3.utils.export.collectionimport;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.export.InsertionMode;
import t3.utils.gui.TableEditorHelper;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;

public class JsonImportTable extends Composite {

    /**
     * The editing supports and menu listeners share this viewer and call update or refresh on it
     * after they change entries.
     */
    final TableViewer viewer;
    final Table table;
    /**
     * Runs after each single-row cell edit, and once per row when the mode menu is used.
     */
    final Runnable onChange;
    /**
     * DeleteKeyListener runs this; the class removes no rows itself, so whoever changes the input
     * list needs refresh to show the change.
     */
    final Runnable onDelete;
    /**
     * Kept as a field so the context menu can set modes through the same path as the cell editor.
     */
    private final InsertionModeEditingSupport insertionModeSupport;

    public JsonImportTable(Composite parent, List input, Runnable onChange, Runnable onDelete) {

        super(parent, SWT.NONE);
        // A TableColumnLayout replaces this once the columns exist.
        setLayout(GridLayoutBuilder.create().build());

        this.onChange = onChange;
        this.onDelete = onDelete;

        this.table = WidgetFactory.WIDGET_FACTORY.createTable(this);
        this.table.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        this.viewer = new TableViewer(this.table);
        TableEditorHelper helper = new TableEditorHelper(this.viewer);
        TableViewerEditor.create(this.viewer, helper, 40);

        TableColumn sourceColumn = new TableColumn(this.table, SWT.NONE);
        sourceColumn.setText("JSON Source");
        TableViewerColumn sourceViewerColumn = new TableViewerColumn(this.viewer, sourceColumn);
        // This column gets no editing support, because an entry's source is final once the entry
        // is built.
        sourceViewerColumn.setLabelProvider(new SourceLabelProvider());
        ColumnViewerToolTipSupport.enableFor(sourceViewerColumn.getViewer());

        TableColumn databaseColumn = new TableColumn(this.table, SWT.NONE);
        databaseColumn.setText("Target Database");
        TableViewerColumn databaseViewerColumn = new TableViewerColumn(this.viewer, databaseColumn);
        databaseViewerColumn.setLabelProvider(new DatabaseLabelProvider());
        databaseViewerColumn.setEditingSupport(new DatabaseEditingSupport(this));
        ColumnViewerToolTipSupport.enableFor(databaseViewerColumn.getViewer());

        TableColumn collectionColumn = new TableColumn(this.table, SWT.NONE);
        collectionColumn.setText("Target Collection");
        TableViewerColumn collectionViewerColumn = new TableViewerColumn(this.viewer, collectionColumn);
        collectionViewerColumn.setLabelProvider(new CollectionLabelProvider());
        collectionViewerColumn.setEditingSupport(new CollectionEditingSupport(this));
        ColumnViewerToolTipSupport.enableFor(collectionViewerColumn.getViewer());

        TableColumn modeColumn = new TableColumn(this.table, SWT.NONE);
        modeColumn.setText("Insertion mode");
        TableViewerColumn modeViewerColumn = new TableViewerColumn(this.viewer, modeColumn);
        modeViewerColumn.setLabelProvider(new InsertionModeLabelProvider());
        insertionModeSupport = new InsertionModeEditingSupport(this);
        modeViewerColumn.setEditingSupport(insertionModeSupport);
        ColumnViewerToolTipSupport.enableFor(modeViewerColumn.getViewer());

        TableColumn maskingColumn = new TableColumn(this.table, SWT.NONE);
        maskingColumn.setText("Data masking");
        TableViewerColumn maskingViewerColumn = new TableViewerColumn(this.viewer, maskingColumn);
        // Masking is read-only here; the column only shows a count of masked fields.
        maskingViewerColumn.setLabelProvider(new DataMaskingLabelProvider());
        ColumnViewerToolTipSupport.enableFor(maskingViewerColumn.getViewer());

        // Equal weights of 4 give each of the five columns a fifth of the width, for example 160
        // pixels each in an area 800 pixels wide.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(sourceColumn, new ColumnWeightData(4));
        layout.setColumnData(databaseColumn, new ColumnWeightData(4));
        layout.setColumnData(collectionColumn, new ColumnWeightData(4));
        layout.setColumnData(modeColumn, new ColumnWeightData(4));
        layout.setColumnData(maskingColumn, new ColumnWeightData(4));
        setLayout(layout);

        // The content provider uses the list items as rows in list order, so getSelectedIndices
        // matches positions in the list while no sorter or filter is set.
        this.viewer.setContentProvider(ArrayContentProvider.getInstance());
        this.viewer.setInput(input);

        createMenu();
        addListeners();

        this.table.pack();
    }

    private void createMenu() {

        Menu contextMenu = new Menu(this.table);

        MenuItem setDatabase = new MenuItem(contextMenu, SWT.NONE);
        setDatabase.setText("Set Target Database...");
        setDatabase.addSelectionListener(new SetDatabaseListener(this));

        MenuItem setCollection = new MenuItem(contextMenu, SWT.NONE);
        setCollection.setText("Set Target Collection...");
        setCollection.addSelectionListener(new SetCollectionListener(this));

        MenuItem setInsertionMode = new MenuItem(contextMenu, SWT.CASCADE);
        setInsertionMode.setText("Set Insertion Mode...");
        Menu subMenu = new Menu(contextMenu);

        // There is one submenu item per InsertionMode constant, each labelled with its long
        // description and applying that mode to the current selection.
        for (InsertionMode mode : InsertionMode.values()) {
            MenuItem item = new MenuItem(subMenu, SWT.NONE);
            item.setText(mode.toLongDescription());
            bindModeItem(item, mode);
            if (mode == InsertionMode.OVERWRITE_EXISTING) {
                item.setSelection(true);
            }
        }
        setInsertionMode.setMenu(subMenu);

        table.setMenu(contextMenu);
    }

    private void bindModeItem(MenuItem item, InsertionMode mode) {

        // Each selected row goes through insertionModeSupport.setMode, so with three rows
        // selected, three rows are redrawn and onChange runs three times.
        item.addListener(SWT.Selection, event -> {
            TableItem[] selectedItems = table.getSelection();
            for (TableItem ti : selectedItems) {
                Object data = ti.getData();
                if (data instanceof ImportEntry) {
                    insertionModeSupport.setMode(data, mode);
                }
                else {
                    // A row whose data is not an ImportEntry is logged and skipped.
                    Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
                }
            }
        });
    }

    private void addListeners() {

        // Vetoing the menu-detect event keeps the context menu closed while nothing is selected,
        // so its actions run only when at least one row is selected.
        table.addListener(SWT.MenuDetect, event -> {
            if (table.getSelectionCount() == 0) {
                event.doit = false;
            }
        });

        table.addKeyListener(new DeleteKeyListener(this));
    }

    /**
     * Re-reads every row from the input list; this is needed after entries or the list change
     * outside the cell editors.
     */
    public void refresh() {
        viewer.refresh();
    }

    public void selectItems(Predicate predicate) {

        // Selects exactly the rows whose entry passes the predicate and replaces any earlier
        // selection; each row's data is cast to ImportEntry first.
        table.setSelection(Arrays.stream(this.table.getItems()).filter(tableItem -> predicate.test((ImportEntry) tableItem.getData())).collect(Collectors.toList()).toArray(new TableItem[]{}));
    }

    public List getSelectedIndices() {
        // Wraps the selected row positions as a list of Integer, which is empty when nothing is
        // selected.
        return Ints.asList(table.getSelectionIndices());
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }
}
