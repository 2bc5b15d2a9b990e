/*
 * Builds a tab of units, each a group with an editable mapping text and a Run button, that copy
 * one MongoDB collection's documents into another collection of the same database in a new shape.
 * A unit's text starts as one identity line per sampled top-level field. Run reads the text on the
 * UI thread and hands it to a background thread, which calls reshape. reshape parses the lines
 * into an ordered map and reads every source document, rebuilding each one through the get and put
 * path helpers. It then drops the target if asked and inserts the lot, and the count or error goes
 * back to the UI thread as a dialog.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;

import t3.eldanex.gui.reschema.units.ReschemaOptions;
import t3.schema.SchemaDescriptor;
import t3.tasks.SchemaDocument;
import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The reschema tab: units that each copy the documents of a collection into a target collection in a new shape.
 * A unit's mapping has one line per field, {@code source.path -> target.path}; fields not mapped are left out.
 */
public class ReschemaTab extends TabItemBase {

    public static ReschemaTab create(final TabArea parent, final TabContainer tab) {
        return new ReschemaTab(parent);
    }

    private ReschemaTab(final Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
    }

    /** Adds a unit on the source, its mapping started with the sampled top-level fields, each kept as it is. */
    public void addReschemaUnit(final ReschemaOptions options, final ReschemaSource source) {
        // The connection is looked up once by the source's id and is shared by the sampling below
        // and every later run of this unit.
        final Connection connection = ConnectionManager.getInstance().getConnection(source.getConnectionId());
        final Group unit = new Group(this, SWT.NONE);
        unit.setText(source.getDatabaseName() + "." + source.getCollectionName() + " -> " + options.getTargetCollection());
        unit.setLayout(new GridLayout());
        unit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Text mapping = new Text(unit, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        mapping.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each sampled field becomes a line mapping it onto itself, so fields _id and item give
        // "_id -> _id" and "item -> item" on two lines; running the text unchanged copies those
        // fields as they are.
        mapping.setText(SchemaDescriptor.forCollection(connection, false, source.getDatabaseName(), source.getCollectionName())
                .analyze(100).getChildren().stream().map(field -> field.getName() + " -> " + field.getName())
                .collect(Collectors.joining("\n")));
        final Button run = new Button(unit, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> {
            // The text is read here, on the UI thread, because SWT widgets may not be touched from
            // the background thread that does the work.
            final String mappingText = mapping.getText();
            // The button stays disabled until the finally block re-enables it, so a unit cannot
            // start a second run over its first.
            run.setEnabled(false);
            new BackgroundThread(() -> {
                try {
                    // Source and target come from the same database; only the collection name
                    // differs, taken from the options.
                    final long written = reshape(connection.getDatabase(source.getDatabaseName()).getCollection(
                            source.getCollectionName()), connection.getDatabase(source.getDatabaseName()).getCollection(
                            options.getTargetCollection()), mappingText, options.isDropTarget());
                    // The count and any error go back to the UI thread through this tab before a
                    // dialog is shown.
                    UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showInfo(getShell(), "Reschema", written + " documents written."));
                } catch (RuntimeException ex) {
                    // Catches RuntimeException, which includes the IllegalArgumentException
                    // reshape throws for a malformed line, so its message reaches the user as an
                    // error dialog.
                    UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Reschema", ex.getMessage()));
                } finally {
                    UiUtils.asyncExecIfAlive(run, () -> run.setEnabled(true));
                }
            }, "Reschema").start();
        });
        // Lays the tab out again, children included, so the new group gets its share of the space.
        layout(true, true);
    }

    /** Adds the units of a saved design. */
    public void loadSchema(final SchemaDocument schema) {
        for (final Pair<ReschemaOptions, ReschemaSource> unit : schema.<List<Pair<ReschemaOptions, ReschemaSource>>>getJob()) {
            addReschemaUnit(unit.getFirst(), unit.getSecond());
        }
    }

    /** Writes each source document into the target in the mapping's shape; gives how many were written. */
    static long reshape(final MongoCollection<Document> source, final MongoCollection<Document> target,
            final String mappingText, final boolean dropTarget) {
        final Map<String, String> mapping = new LinkedHashMap<>();
        // Blank lines are skipped. Because the map keeps insertion order, fields are written in
        // line order, and a source path given twice keeps only its last target.
        for (final String line : mappingText.split("\n")) {
            if (!line.isBlank()) {
                // Each line must split into exactly two non-blank parts: "a -> b -> c" gives three
                // and "a ->" gives one, so both throw before any document is read or written.
                final String[] paths = line.split("->");
                if (paths.length != 2 || paths[0].isBlank() || paths[1].isBlank()) {
                    throw new IllegalArgumentException("Not a mapping 'source -> target': " + line.strip());
                }
                mapping.put(paths[0].strip(), paths[1].strip());
            }
        }
        final List<Document> reshaped = new ArrayList<>();
        // Every source document is read and reshaped into memory before anything is dropped or
        // written, so a target that names the source collection itself is still read in full.
        for (final Document document : source.find()) {
            final Document shaped = new Document();
            mapping.forEach((from, to) -> {
                final Object value = get(document, from);
                // A missing path and a stored null are both left out, so a document with none of
                // the mapped fields still becomes an empty document and is counted.
                if (value != null) {
                    put(shaped, to, value);
                }
            });
            reshaped.add(shaped);
        }
        if (dropTarget) {
            target.drop();
        }
        // insertMany is skipped for an empty source, since the driver refuses an empty list; the
        // method then returns 0, though a requested drop has still happened.
        if (!reshaped.isEmpty()) {
            target.insertMany(reshaped);
        }
        return reshaped.size();
    }

    /**
     * Walks the dotted path one name at a time; any step that is not a Document, an array or a
     * scalar included, makes the result null. For example, "a.b" gives 5 on {a: {b: 5}} and null
     * on {a: 3}.
     */
    private static Object get(final Document document, final String path) {
        Object value = document;
        for (final String name : path.split("\\.")) {
            value = value instanceof Document ? ((Document) value).get(name) : null;
        }
        return value;
    }

    /**
     * Creates each missing parent along the dotted path and replaces any parent that is not a
     * Document. With mappings "x -> x" then "y -> x.z", the scalar x written first is overwritten
     * by {z: ...}.
     */
    private static void put(final Document document, final String path, final Object value) {
        final String[] names = path.split("\\.");
        Document parent = document;
        for (int i = 0; i < names.length - 1; i++) {
            final Object child = parent.get(names[i]);
            if (!(child instanceof Document)) {
                parent.put(names[i], new Document());
            }
            parent = (Document) parent.get(names[i]);
        }
        parent.put(names[names.length - 1], value);
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
