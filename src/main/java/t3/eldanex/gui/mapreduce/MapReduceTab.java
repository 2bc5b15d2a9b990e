/*
 * A map-reduce form over one collection: labelled text fields for query, sort, limit, map and
 * reduce, a Run button and a read-only result box. create builds the tab, fills the map, sort and
 * limit fields, and puts the tab in its container. run copies every field on the UI thread and
 * then calls the driver's mapReduce on a background thread, adding filter, sort and limit only
 * when their fields are filled. The result documents, or the failure's message, are passed back to
 * the UI thread for the result box.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MapReduceIterable;

import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellProvider;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.CollectionAwareTab;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The map-reduce tab of a collection: a map and a reduce function, the query, sort and limit of the documents they
 * run on, and the documents the mapReduce command gives back (inline).
 */
public class MapReduceTab extends TabItemBase implements CollectionAwareTab {

    private final String collectionName;
    /**
     * Package-visible so that create can fill map, sort and limit after the private constructor
     * has built them; only run writes result.
     */
    final Text query;
    final Text sort;
    final Text limit;
    final Text map;
    final Text reduce;
    final Text result;

    public static MapReduceTab create(final TabArea parent, final ShellProvider appWindow, final Connection connection,
            final String databaseName, final String collectionName, final String mapFunction, final String sort,
            final String limit, final TabContainer tab) {
        final MapReduceTab mapReduceTab = new MapReduceTab(parent, connection, databaseName, collectionName);
        // With the reduce function that the constructor sets by default, this map counts the
        // documents for each _id, so each result shows an _id with 1.
        mapReduceTab.map.setText(mapFunction == null ? "function () {\n    emit(this._id, 1);\n}" : mapFunction);
        // A null sort or limit becomes an empty field, which run treats as not given.
        mapReduceTab.sort.setText(sort == null ? "" : sort);
        mapReduceTab.limit.setText(limit == null ? "" : limit);
        tab.setShowClose(true);
        tab.setText("Map-Reduce: " + databaseName + "." + collectionName);
        tab.setControl(mapReduceTab);
        return mapReduceTab;
    }

    private MapReduceTab(final Composite parent, final Connection connection, final String databaseName,
            final String collectionName) {
        super(parent, SWT.NONE, connection, databaseName);
        this.collectionName = collectionName;
        // Two columns, so each field() call fills one row with its label and its text.
        setLayout(new GridLayout(2, false));
        query = field("Query:", SWT.SINGLE);
        sort = field("Sort:", SWT.SINGLE);
        limit = field("Limit:", SWT.SINGLE);
        map = field("Map:", SWT.MULTI | SWT.V_SCROLL);
        reduce = field("Reduce:", SWT.MULTI | SWT.V_SCROLL);
        reduce.setText("function (key, values) {\n    return Array.sum(values);\n}");
        final Button run = new Button(this, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> run());
        result = field("", SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
    }

    private Text field(final String label, final int style) {
        new Label(this, SWT.NONE).setText(label);
        final Text text = new Text(this, SWT.BORDER | style);
        // Multi-line fields fill the cell and take spare height; a single-line field, for example
        // with SWT.SINGLE, stays centred at its own height.
        text.setLayoutData(new GridData(SWT.FILL, (style & SWT.MULTI) != 0 ? SWT.FILL : SWT.CENTER, true,
                (style & SWT.MULTI) != 0));
        return text;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** Runs the map-reduce in the background and shows the documents it gives, or why it failed. */
    void run() {
        // SWT widgets may only be read on the UI thread, so every field is copied here before the
        // background thread starts.
        final String mapText = map.getText();
        final String reduceText = reduce.getText();
        final String queryText = query.getText();
        final String sortText = sort.getText();
        // Stripped so that " 10 " parses; a limit that is no number makes parseInt throw, and the
        // message is shown as the result.
        final String limitText = limit.getText().strip();
        // Clears the previous run's output while the new one is running.
        result.setText("");
        new BackgroundThread(() -> {
            String shown;
            try {
                final MapReduceIterable<Document> mapReduce = getConnection().getDatabase(getDatabaseName())
                        .getCollection(collectionName).mapReduce(mapText, reduceText);
                // A blank query runs on every document; Document.parse throws on text that is not
                // a JSON document, and the catch below handles it.
                if (!queryText.isBlank()) {
                    mapReduce.filter(Document.parse(queryText));
                }
                if (!sortText.isBlank()) {
                    mapReduce.sort(Document.parse(sortText));
                }
                if (!limitText.isEmpty()) {
                    mapReduce.limit(Integer.parseInt(limitText));
                }
                // Each result becomes JSON in the app's format options, joined by ",\n"; no
                // results give an empty box.
                shown = mapReduce.into(new ArrayList<>()).stream()
                        .map(d -> d.toJson(AppSettings.getInstance().getFormatOptions())).collect(Collectors.joining(",\n"));
            } catch (RuntimeException e) {
                // A failed parse, a bad limit or a server error shows its message in place of the
                // documents.
                shown = e.getMessage();
            }
            final String finalShown = shown;
            // The result box is only set on the UI thread, through this call.
            UiUtils.asyncExec(this, () -> result.setText(finalShown));
        }, "Map-Reduce").start();
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
