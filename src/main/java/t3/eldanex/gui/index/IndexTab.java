/*
 * Builds and saves a form for one index of one collection. create decides whether the tab makes a
 * new index or edits an existing one, and initialize must run before setIndex, setFieldNames or
 * save, because they use the widgets it makes. Saving parses the keys on the UI thread, then works
 * against the server on a background thread. An edited index is looked up, dropped and recreated,
 * and if creation fails the old definition is sent back with createIndexes. A successful save
 * stores the new name, so a later save replaces that index.
 */
package t3.eldanex.gui.index;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.eldanex.gui.AppContext;
import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * Adds an index to a collection, or edits one: its name, its keys (a JSON document such as
 * { "city": 1, "age": -1 }), unique and sparse. Saving an edited index drops it and creates it
 * anew (createIndexes, dropIndexes).
 */
public class IndexTab extends TabItemBase {

    private final String collectionName;
    private final TabContainer tab;
    /**
     * The name of the index the tab now stands for, or null while no index has been created; save
     * reads it and its result replaces it.
     */
    private String indexName;
    private Text name;
    private Text keys;
    private Button unique;
    private Button sparse;

    /**
     * Only records the target; the widgets are built later by initialize.
     */
    protected IndexTab(final TabArea parent, final Connection connection, final String databaseName, final String collectionName,
            final String indexName, final TabContainer tab) {
        super(parent, SWT.NONE, connection, databaseName);
        this.collectionName = collectionName;
        this.indexName = indexName;
        this.tab = tab;
    }

    /** A new index has no name (null); an edited one is filled in by {@link #setIndex(Document)}. */
    public static IndexTab create(final TabArea parent, final AppContext appContext, final boolean newIndex, final Connection connection,
            final String databaseName, final String collectionName, final String indexName, final TabContainer tab) {
        // For a new index the given name is dropped, so the first save creates an index instead of
        // replacing one.
        return new IndexTab(parent, connection, databaseName, collectionName, newIndex ? null : indexName, tab);
    }

    /** Builds the form. */
    public void initialize() {
        // Two columns: labels on the left and fields on the right, with empty labels holding the
        // left cells beside the check boxes and the button.
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText("Index name:");
        name = new Text(this, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // With no name given the server derives one from the keys; { "city": 1, "age": -1 }
        // becomes "city_1_age_-1".
        name.setMessage("generated from the keys when empty");
        new Label(this, SWT.NONE).setText("Keys:");
        keys = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        final GridData keysSize = new GridData(SWT.FILL, SWT.FILL, true, true);
        keysSize.heightHint = UiUtils.scale(120);
        keys.setLayoutData(keysSize);
        keys.setText("{ }");
        new Label(this, SWT.NONE);
        unique = new Button(this, SWT.CHECK);
        unique.setText("Unique");
        new Label(this, SWT.NONE);
        sparse = new Button(this, SWT.CHECK);
        sparse.setText("Sparse");
        new Label(this, SWT.NONE);
        final Button save = new Button(this, SWT.PUSH);
        // The caption follows the mode fixed at creation and is not updated after a first save.
        save.setText(indexName == null ? "Create Index" : "Save Index");
        save.addListener(SWT.Selection, event -> save());
        layout(true, true);
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    /** Shows the index as listIndexes gives it (key, name, unique, sparse). */
    public void setIndex(final Document index) {
        UiUtils.asyncExecIfAlive(this, () -> {
            // Posted to the UI thread and skipped if the tab has been disposed by then.
            name.setText(index.getString("name"));
            // A missing key field shows as "{}".
            keys.setText(index.get("key", new Document()).toJson());
            // Boolean.TRUE.equals treats a missing or non-boolean flag as unchecked.
            unique.setSelection(Boolean.TRUE.equals(index.get("unique")));
            sparse.setSelection(Boolean.TRUE.equals(index.get("sparse")));
        });
    }

    /** The collection's field names, shown beside the keys. */
    public void setFieldNames(final List<String> fieldNames) {
        UiUtils.asyncExecIfAlive(this, () -> keys.setToolTipText("Fields: " + String.join(", ", fieldNames)));
    }

    private void save() {
        final Document keyDocument;
        try {
            // Invalid JSON stops the save before any server call; "{ }" parses and goes to the
            // server.
            keyDocument = Document.parse(keys.getText());
        } catch (final JsonParseException | IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Index", "The keys are not a JSON document", e);
            return;
        }
        final IndexOptions options = new IndexOptions().unique(unique.getSelection()).sparse(sparse.getSelection());
        // A blank name leaves the name unset, so the server picks the default derived from the
        // keys.
        if (!name.getText().isBlank()) {
            options.name(name.getText().trim());
        }
        // Copied before the background thread starts, so a later change to indexName cannot alter
        // which index this save replaces.
        final String replaced = indexName;
        new BackgroundThread(() -> {
            try {
                final MongoCollection<Document> collection = getConnection().getDatabase(getDatabaseName()).getCollection(collectionName);
                Document previous = null;
                if (replaced != null) {
                    // The old definition is kept so it can be recreated if the new one fails.
                    for (final Document index : collection.listIndexes()) {
                        if (replaced.equals(index.getString("name"))) {
                            previous = index;
                        }
                    }
                    // Dropped before creating, so a new index with the same name or keys does not
                    // clash with the old one.
                    collection.dropIndex(replaced);
                }
                final String created;
                try {
                    created = collection.createIndex(keyDocument, options);
                } catch (final RuntimeException e) {
                    if (previous != null) {
                        // The ns field that listIndexes may report is removed before the
                        // definition is sent back as an index specification.
                        previous.remove("ns");
                        try {
                            getConnection().getDatabase(getDatabaseName()).runCommand(
                                    new Document("createIndexes", collectionName).append("indexes", List.of(previous)));
                        } catch (final RuntimeException restoreError) {
                            // A failed restore is attached to the original error instead of
                            // replacing it.
                            e.addSuppressed(restoreError);
                        }
                    }
                    // Rethrown so the outer handler reports the failure on the UI thread.
                    throw e;
                }
                UiUtils.asyncExecIfAlive(this, () -> {
                    // Later saves now replace the index just created, and the tab shows its name.
                    indexName = created;
                    tab.setText(created);
                });
            } catch (final RuntimeException e) {
                // Errors from lookup, drop or creation are all shown here, on the UI thread and
                // only while the tab is alive.
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Index", "Could not save the index", e));
            }
        }, "Index of " + collectionName).start();
    }

    /** The tab keeps no session state. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
