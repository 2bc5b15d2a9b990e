/*
 * Shows one export unit in a tab of a tab folder: a label with its source name, a button to map it
 * again from a sample, an incremental-execution checkbox, and a tree of its mapping's SQL tables
 * and columns. Edits go into the unit or through the migration tab. refresh rebuilds the label,
 * checkbox, tree and tab title from the unit, so it must be called after the unit changes.
 * setDefaultOption shows or hides the checkbox and clears the unit's incremental flag when hiding
 * it.
 */
package t3.eldanex.gui.migrationsql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlTable;

/**
 * A unit's mapping tab: the tables and columns its collection is migrated into, each column with
 * its SQL type and the document field it takes.
 */
class UnitTab extends Composite {

    private final ExportUnit unit;
    private final MigrationToSqlTab tab;
    private final Label source;
    private final Tree tables;
    private final Button incremental;

    UnitTab(CTabFolder parent, ExportUnit unit, MigrationToSqlTab tab) {
        super(parent, SWT.NONE);
        this.unit = unit;
        this.tab = tab;
        setLayout(new GridLayout(2, false));
        source = new Label(this, SWT.NONE);
        source.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button resample = new Button(this, SWT.PUSH);
        resample.setText("Map again from a sample");
        // Samples again even when the unit already has a mapping.
        resample.addListener(SWT.Selection, e -> refreshSource(true));
        incremental = new Button(this, SWT.CHECK);
        incremental.setText("Incremental execution: each run goes on after the last migrated document");
        incremental.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // The checkbox writes straight into the unit; refresh later sets it back from the unit.
        incremental.addListener(SWT.Selection, e -> unit.setIncremental(incremental.getSelection()));
        // Must come after the checkbox and its GridData exist, since setDefaultOption casts and
        // changes that layout data; the tree is created after it.
        setDefaultOption(unit.getJob().getDefaultOption());
        tables = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
        tables.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tables.setHeaderVisible(true);
        for (String title : new String[] {"Table / column", "SQL type", "Field"}) {
            TreeColumn column = new TreeColumn(tables, SWT.NONE);
            column.setText(title);
            column.setWidth(200);
        }
    }

    ExportUnit getUnit() {
        return unit;
    }

    /** Shows the unit; a restored tab shows the mapping as it was saved. */
    void initialize(boolean restore) {
        refresh();
    }

    /** The source connection is open (again): a unit without a mapping, or on request, is sampled. */
    void refreshSource(boolean resample) {
        if (resample || unit.isPending()) {
            // The unit's own schema and table are handed back to the tab, which sets its source
            // again from them; the refresh below shows the unit as it stands, possibly still
            // pending.
            tab.applyUnitSource(unit, unit.getSchema(), unit.getTable(), false);
        }
        refresh();
    }

    /** Builds the unit's tables again from its mapping's source and naming. */
    void reloadMapping() {
        if (unit.getMapping() != null) {
            unit.getMapping().refresh();
        }
        refresh();
    }

    /** Shows or hides the incremental execution choice; hidden, the unit runs in full. */
    void setDefaultOption(boolean show) {
        ((GridData) incremental.getLayoutData()).exclude = !show;
        incremental.setVisible(show);
        // A hidden choice can't stay on, so the unit is switched back to full runs.
        if (!show && unit.isIncremental()) {
            unit.setIncremental(false);
        }
        layout(true);
    }

    void refresh() {
        // A refresh can be asked for after the tab is closed, and a disposed composite must not
        // touch its widgets.
        if (isDisposed()) {
            return;
        }
        source.setText(unit.getSourceName() + (unit.isPending() ? " (not mapped yet)" : ""));
        incremental.setSelection(unit.isIncremental());
        // The tree is rebuilt from nothing on every refresh: one item per table with its columns
        // below, each table expanded again.
        tables.removeAll();
        if (unit.getMapping() != null) {
            for (SqlTable table : unit.getMapping().getSchemaMapping().getTables()) {
                TreeItem tableItem = new TreeItem(tables, SWT.NONE);
                tableItem.setText(table.getName());
                for (SqlColumn column : table.getColumns()) {
                    // A column that takes no document field gets an empty Field cell.
                    new TreeItem(tableItem, SWT.NONE).setText(new String[] {column.getName(), column.getSqlType(),
                        column.getField() == null ? "" : column.getField()});
                }
                tableItem.setExpanded(true);
            }
        }
        // The tab finds its own item by matching the item's control to itself and gives it the
        // unit's current title; the cast holds because the constructor's parent is a CTabFolder.
        for (CTabItem item : ((CTabFolder) getParent()).getItems()) {
            if (item.getControl() == this) {
                item.setText(unit.getTabTitle());
            }
        }
        layout(true);
    }
}
