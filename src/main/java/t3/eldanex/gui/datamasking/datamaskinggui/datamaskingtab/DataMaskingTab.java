package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;

import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingPanel;
import t3.eldanex.gui.observer.ChangeListener;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.jobs.JobSupport;
import t3.tasks.DataMaskingDesign;
import t3.utils.SampleSchemas;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.editor.ScriptLanguage;
import t3.utils.editor.script.ScriptEditor;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The data masking tab: the collections of a masking configuration, the masking field tree of the
 * selected one (built from a sample of its documents), and a run that reads each collection,
 * masks its documents by the rules and writes them to the unit's target, logged below.
 */
public class DataMaskingTab extends TabItemBase implements ChangeListener {

    /** Documents read from a collection to build its field tree. */
    static final int SAMPLE_SIZE = 100;

    private final MaskingUnitFactory factory;
    private final org.eclipse.swt.widgets.List unitList;
    private final Text targetDatabaseText;
    private final Text targetCollectionText;
    private final Label maskedCountLabel;
    private final MaskingPanel maskingPanel;
    private final ScriptEditor logEditor;
    private final JobDialog<DataMaskingDesign> jobDialog;

    DataMaskingTab(Composite parent, TabContainer tab, Connection connection, MaskingUnitFactory factory, String name) {
        super(parent, SWT.NONE, connection);
        this.factory = factory;
        // Four columns: the unit list, then the label, database field and collection field of the
        // target row.
        setLayout(new GridLayout(4, false));

        unitList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        // The list spans three rows, beside the target row, the masking panel and the count row.
        unitList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 3));
        unitList.addListener(SWT.Selection, e -> showUnit());

        new Label(this, SWT.NONE).setText("Target:");
        targetDatabaseText = new Text(this, SWT.BORDER);
        targetDatabaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetCollectionText = new Text(this, SWT.BORDER);
        targetCollectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every keystroke in either field replaces the selected unit's target with the current
        // text of both fields.
        targetDatabaseText.addListener(SWT.Modify, e -> updateTarget());
        targetCollectionText.addListener(SWT.Modify, e -> updateTarget());

        maskingPanel = new MaskingPanel(this, null);
        maskingPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        maskedCountLabel = new Label(this, SWT.NONE);
        maskedCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run");
        Button saveButton = new Button(this, SWT.PUSH);
        saveButton.setText("Save task");

        logEditor = new ScriptEditor(this, SWT.NONE, ScriptLanguage.JAVA_JSON, 8);
        logEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

        jobDialog = new JobDialogBuilder<DataMaskingDesign>().withName(name).withShell(getShell())
            .withTaskFactory((taskName, saved) -> new DataMaskingDesign(taskName, factory))
            .onSaved(task -> tab.setText(task.getName())).onRun(this::runMasking).build();
        runButton.addListener(SWT.Selection, e -> jobDialog.run());
        saveButton.addListener(SWT.Selection, e -> jobDialog.save());

        // List rows follow factory.getUnits() order, and selectedUnit maps a row index back into
        // that list, so the two must stay in step.
        for (MaskingUnit unit : factory.getUnits()) {
            unitList.add(unit.getDatabaseName() + "." + unit.getCollectionName());
            unit.addListener(this);
        }
        // The listeners added to the units are removed with the tab, so units that outlive it do
        // not call a disposed tab.
        addDisposeListener(e -> factory.getUnits().forEach(unit -> unit.removeListener(this)));
        // The first collection is shown at once. With no units the list stays empty and nothing is
        // read.
        if (!factory.getUnits().isEmpty()) {
            unitList.select(0);
            showUnit();
        }
    }

    /**
     * A tab masking the collections (pairs of database and collection name) of the connection;
     * each is written masked to a collection of its name with "_masked" added, in its database.
     */
    public static DataMaskingTab create(TabArea parent, TabContainer tab, Connection connection, List collections) {
        MaskingUnitFactory factory = new MaskingUnitFactory();
        factory.setConnectionId(connection == null ? null : connection.getId());
        // Unchecked cast: every element must be a Pair of database and collection name, or a
        // ClassCastException is thrown here.
        for (Pair<String, String> collection : (List<Pair<String, String>>) collections) {
            MaskingUnit unit = MaskingUnit.create(factory, collection.getFirst(), collection.getSecond());
            // E.g. collection "orders" in database "shop" is written to "shop.orders_masked".
            unit.setTarget(new MaskingTarget(collection.getFirst(), collection.getSecond() + "_masked"));
        }
        return new DataMaskingTab(parent, tab, connection, factory, null);
    }

    /** A tab on a saved masking configuration, on its connection (which must be open). */
    public static DataMaskingTab create(TabArea parent, TabContainer tab, MaskingUnitFactory factory, String name) {
        Connection connection = ConnectionManager.getInstance().getConnection(factory.getConnectionId());
        return new DataMaskingTab(parent, tab, connection, factory, name);
    }

    private MaskingUnit selectedUnit() {
        int index = unitList.getSelectionIndex();
        // getSelectionIndex is -1 when no row is selected, which gives null.
        return index < 0 ? null : factory.getUnits().get(index);
    }

    /** Shows the selected collection's target and field tree, reading a sample first when it has none. */
    private void showUnit() {
        MaskingUnit unit = selectedUnit();
        // The sample is read once per unit, on the calling thread; later selections reuse the
        // stored view.
        if (unit.getMaskedFieldsView() == null) {
            List<DocumentRecord> sample = new ArrayList<>();
            for (Document document : source(unit).find().limit(SAMPLE_SIZE)) {
                sample.add(DocumentConverter.convert(document));
            }
            unit.setMaskedFieldsView(new MaskedFieldsView(SampleSchemas.fromDocuments(unit.getCollectionName(), sample, true, true, true)));
        }
        MaskingTarget target = unit.getTarget();
        // Each setText fires Modify and so updateTarget. Between the two calls the unit holds the
        // new database with the old collection text, and the second call completes it.
        targetDatabaseText.setText(target.getDatabaseName());
        targetCollectionText.setText(target.getCollectionName());
        maskingPanel.setFieldsView(unit.getMaskedFieldsView());
        // Refreshes the masked count label for the unit now shown.
        onChanged(unit);
    }

    private void updateTarget() {
        MaskingUnit unit = selectedUnit();
        if (unit != null) {
            unit.setTarget(new MaskingTarget(targetDatabaseText.getText(), targetCollectionText.getText()));
        }
    }

    @Override
    public void onChanged(Object source) {
        MaskingUnit unit = selectedUnit();
        // A notification from any unit shows the selected unit's count. A unit with no field tree
        // yet is skipped.
        if (unit != null && unit.getMaskedFieldsView() != null) {
            JobSupport.showMaskedCount(maskedCountLabel, unit.getMaskedFieldsView().getMaskedFieldCount());
        }
    }

    private MongoCollection<Document> source(MaskingUnit unit) {
        return getConnection().getDatabase(unit.getDatabaseName()).getCollection(unit.getCollectionName());
    }

    /**
     * Masks every collection of the configuration into its target, in the background; the run's
     * log is written into the log editor when it ends.
     */
    void runMasking() {
        // The unit list is copied on the UI thread before the background run starts, so the run
        // uses the units as they were at that moment.
        List<MaskingUnit> units = new ArrayList<>(factory.getUnits());
        ActionLogger.runLoggedAsync(logEditor, () -> units.forEach(unit -> unit.run(getConnection())));
    }

    /** The tab keeps no session state: its configuration is kept as a saved task. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
