/*
 * Builds a sample-size spinner, an Analyze button and a two-column tree, and starts a first
 * analysis as soon as it is created. Each analysis reads the spinner on the UI thread and runs the
 * sampling on a background thread. It then posts the field tree, or an error dialog, back through
 * asyncExec. A double-click on a field turns its stored path into an $exists query and passes it
 * to the ConnectionSource listeners, with a spec that reads the tab's connection lazily.
 */
package t3.schema.explorer;

import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.reports.ReportSpec;
import t3.reports.gui.ConnectionSource;
import t3.reports.model.ReportBinding;
import t3.schema.SchemaDescriptor;
import t3.utils.BackgroundThread;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The schema explorer: samples the documents of a collection or view and shows every field found with the types
 * its values had and how often. Double-clicking a field asks for a report of the documents that have it.
 */
public class SchemaExplorer extends TabItemBase {

    private final ConnectionSource connectionSource;
    private final SchemaDescriptor descriptor;
    private final Spinner sampleSize;
    private final Button analyzeButton;
    final Tree fields;

    public static SchemaExplorer create(final Composite parent, final ConnectionSource connectionSource,
            final SchemaDescriptor descriptor) {
        final SchemaExplorer explorer = new SchemaExplorer(parent, connectionSource, descriptor);
        explorer.analyze();
        return explorer;
    }

    private SchemaExplorer(final Composite parent, final ConnectionSource connectionSource,
            final SchemaDescriptor descriptor) {
        super(parent, SWT.NONE, descriptor.getConnection(), descriptor.getDatabaseName());
        this.connectionSource = connectionSource;
        this.descriptor = descriptor;
        setLayout(new GridLayout(3, false));
        new Label(this, SWT.NONE).setText("Sample size:");
        sampleSize = new Spinner(this, SWT.BORDER);
        // Selection 1000, minimum 1, no practical maximum, no digits, steps of 100 and pages of
        // 1000. The minimum of 1 keeps the sample limit positive.
        sampleSize.setValues(1000, 1, Integer.MAX_VALUE, 0, 100, 1000);
        analyzeButton = new Button(this, SWT.PUSH);
        analyzeButton.setText("Analyze");
        analyzeButton.addListener(SWT.Selection, e -> analyze());
        fields = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        fields.setHeaderVisible(true);
        for (final String title : new String[] {"Field", "Types (values)"}) {
            final TreeColumn column = new TreeColumn(fields, SWT.LEFT);
            column.setText(title);
            column.setWidth(250);
        }
        // SWT sends DefaultSelection on a double-click or Enter, with the item in the event.
        fields.addListener(SWT.DefaultSelection, e -> openReport((TreeItem) e.item));
    }

    @Override
    public String getCollectionName() {
        return descriptor.getCollectionName();
    }

    /** Samples the documents in the background and shows their fields. */
    void analyze() {
        // The spinner is read here, on the UI thread, because SWT widgets can't be touched from
        // the background thread.
        final int size = sampleSize.getSelection();
        // Disabled so a second analysis can't start while this one runs.
        analyzeButton.setEnabled(false);
        new BackgroundThread(() -> {
            try {
                final SourceCollection schema = descriptor.analyze(size);
                UiUtils.asyncExec(this, () -> show(schema));
            } catch (RuntimeException e) {
                UiUtils.asyncExec(this, () -> MessageDialogs.showError(getShell(), "Schema Explorer", e.getMessage()));
            } finally {
                // Queued after the result or the error. It enables the button again only while a
                // connection is still set, so a disconnect during the run leaves the button
                // disabled.
                UiUtils.asyncExec(this, () -> analyzeButton.setEnabled(getConnection() != null));
            }
        }, "Schema Explorer").start();
    }

    private void show(final SourceCollection schema) {
        fields.removeAll();
        schema.getChildren().forEach(field -> add(new TreeItem(fields, SWT.NONE), field));
    }

    private static void add(final TreeItem item, final SourceCollection field) {
        item.setText(new String[] {field.getName(), field.getMongoTypes().stream()
                .map(type -> type.getFieldType() + " (" + type.getCount() + ")").collect(Collectors.joining(", "))});
        // The field's path is kept on the item and becomes the report's query key in openReport.
        item.setData(field.getPath());
        field.getChildren().forEach(child -> add(new TreeItem(item, SWT.NONE), child));
    }

    private void openReport(final TreeItem item) {
        // Without a listener hub, or after a disconnect, the double-click does nothing.
        if (connectionSource == null || getConnection() == null) {
            return;
        }
        // The method reference reads the connection when the report asks for it, not now.
        final ReportSpec spec = new ReportSpec(this::getConnection, descriptor.getDatabaseName(),
                descriptor.getCollectionName(), descriptor.isView());
        // Example: path address.city gives the query {"address.city": {"$exists": true}} and the
        // name "address.city exists".
        connectionSource.openReport(new ReportBinding(spec, new Document((String) item.getData(),
                new Document("$exists", true))), item.getData() + " exists");
    }

    /** The connection was closed: the explorer stays open with what it shows, and samples no more. */
    public void disconnect() {
        // Clears the connection so that openReport and the re-enabling step of a running analysis
        // both see it gone.
        setConnection(null);
        analyzeButton.setEnabled(false);
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
