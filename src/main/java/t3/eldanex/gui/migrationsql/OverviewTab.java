/*
 * Builds the migration tab's overview page and hands its widgets to the tab by writing them into
 * the tab's fields: content composite, MongoDB connection source, SQL source panel and units
 * viewer. Each control writes its change straight into the tab's job (source connection, export
 * mode, output folder) and then asks the tab to schedule a refresh. The tab's refresh pass, not
 * this page, brings the rest of the view up to date. The buttons and the table only call into the
 * tab, and the units table shows the job's own unit list.
 */
package t3.eldanex.gui.migrationsql;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.collectionimport.ConnectionSource;
import t3.utils.export.controls.SourcePanel;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.swt.UiUtils;

/**
 * The migration tab's overview: the MongoDB source, where the migration goes (a SQL database or
 * script files in a folder) and the units, one per collection.
 */
class OverviewTab extends Composite {

    OverviewTab(MigrationToSqlTab tab, Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        // The tab's widget fields are filled in by this constructor, so they stay null until it
        // has run; tab code that reads them must come after.
        tab.contentComposite = this;

        new Label(this, SWT.NONE).setText("MongoDB source:");
        // A chosen MongoDB connection becomes the job's source before the refresh is scheduled, so
        // the refresh sees the new source.
        tab.connectionSource = new ConnectionSource(this, connection -> {
            tab.job.setSourceConnection(connection.getConnectionEntry());
            tab.scheduleRefresh();
        });
        tab.connectionSource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button database = new Button(this, SWT.RADIO);
        database.setText("Into a SQL database:");
        database.setSelection(tab.job.isDatabaseExport());
        tab.sourcePanel = new SourcePanel(this, new SourcePanel.Listener() {
            @Override
            public void chooseConnection() {
                tab.openSqlConnection();
            }

            @Override
            public void disconnect() {
                tab.closeSourceConnection(true);
            }
        });
        tab.sourcePanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button scripts = new Button(this, SWT.RADIO);
        scripts.setText("As SQL scripts into:");
        // Both radio buttons share this parent, so they form one group, and exactly one of them
        // starts selected, taken from the job's export mode.
        scripts.setSelection(!tab.job.isDatabaseExport());
        Text folder = new Text(this, SWT.BORDER);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Text.setText refuses null, so a job without an output folder shows an empty field.
        folder.setText(tab.job.getOutputDirectory() == null ? "" : tab.job.getOutputDirectory());
        // Runs on every keystroke; typing a folder stores it but leaves the export mode as it is.
        folder.addModifyListener(e -> {
            tab.job.setOutputDirectory(folder.getText());
            tab.scheduleRefresh();
        });
        // Only the database button has a listener. SWT also sends a selection event to the radio
        // button that loses its selection, so picking the scripts button fires this with
        // getSelection() false and switches the job to script export.
        database.addListener(SWT.Selection, e -> {
            tab.job.setDatabaseExport(database.getSelection());
            tab.scheduleRefresh();
        });

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(5, false));
        button(buttons, "Add export units", tab::addExportUnits);
        button(buttons, "Mappings", tab::openUnitTabs);
        button(buttons, "Delete", tab::deleteSelectedUnits);
        // Asks for a script file once per selected unit, one after the other; with nothing
        // selected nothing opens.
        button(buttons, "Script file...", () -> tab.getSelectedUnits().forEach(tab::chooseSqlFile));
        // Setting the folder text fires the modify listener above, which stores the folder in the
        // job; a cancelled chooser gives null and changes nothing.
        button(buttons, "Choose folder...", () -> {
            File chosen = UiUtils.chooseDirectory(getShell(), "Folder of the SQL scripts", Optional.ofNullable(tab.job.getOutputDirectory()));
            if (chosen != null) {
                folder.setText(chosen.getAbsolutePath());
            }
        });

        // SWT.MULTI lets several units be selected at once for the Script file button, which acts
        // on each selected unit.
        tab.unitsViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tab.unitsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tab.unitsViewer.getTable().setHeaderVisible(true);
        tab.unitsViewer.setContentProvider(ArrayContentProvider.getInstance());
        column(tab, "Collection", unit -> unit.getSourceName());
        column(tab, "Script file", unit -> unit.getFileName());
        // A pending unit has no mapping to count; any other unit shows how many tables its mapping
        // makes, such as "3 tables".
        column(tab, "Mapping", unit -> unit.isPending() ? "not mapped yet" : unit.getMapping().getSchemaMapping().getTables().size() + " tables");
        tab.unitsViewer.addDoubleClickListener(e -> tab.openUnitTabs());
        // ArrayContentProvider turns the job's unit list into rows, one per unit, in list order.
        tab.unitsViewer.setInput(tab.job.getUnits());
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * Each column takes its text from the unit through the given function; the cast holds because
     * the viewer's input is the job's units.
     */
    private static void column(MigrationToSqlTab tab, String title, java.util.function.Function<ExportUnit, String> text) {
        TableViewerColumn column = new TableViewerColumn(tab.unitsViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(220);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ExportUnit) element);
            }
        });
    }
}
