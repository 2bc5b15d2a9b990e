package t3.eldanex.gui.gridfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import app.eldanex.gui.ResultView;
import app.eldanex.gui.ResultViewType;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.shell.ShellProvider;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The tab of a GridFS bucket: the files of the bucket (its ".files" collection), queried and paged like a
 * collection's documents, read-only; a file is stored into the bucket, a chosen one saved to disk, and the chosen ones deleted. Its contents are built by {@link #createContents()} once the database and
 * bucket are set.
 */
public class GridFsTab extends TabItemBase {

    private final TabContainer tabItem;

    private String databaseName;

    private String bucketName;

    private ResultView files;

    public static GridFsTab create(Composite parent, ShellProvider appWindow, Connection connection, String databaseName,
            String bucketName, TabContainer tab) {
        return new GridFsTab(parent, connection, databaseName, bucketName, tab);
    }

    private GridFsTab(Composite parent, Connection connection, String databaseName, String bucketName, TabContainer tab) {
        super(parent, SWT.NONE, connection, databaseName);
        this.databaseName = databaseName;
        this.bucketName = bucketName;
        this.tabItem = tab;
        setLayout(new GridLayout(2, false));
        final Button add = new Button(this, SWT.PUSH);
        add.setText("Add File...");
        // A failure in the dialog or the upload is shown by run().
        add.addListener(SWT.Selection, e -> run(() -> {
            final String path = new FileDialog(getShell(), SWT.OPEN).open();
            if (path != null) {
                store(Path.of(path));
            }
        }));
        final Button save = new Button(this, SWT.PUSH);
        save.setText("Save File...");
        save.addListener(SWT.Selection, e -> run(() -> {
            final List<Document> selected = files.getSelectedDocuments();
            final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            // With nothing selected, no dialog opens. Otherwise only the first selected file is
            // saved, and its stored name is suggested.
            if (!selected.isEmpty()) {
                dialog.setFileName(selected.get(0).getString("filename"));
                final String path = dialog.open();
                if (path != null) {
                    read(selected.get(0).getObjectId("_id"), Path.of(path));
                }
            }
        }));
        // The tab shows this composite.
        tab.setControl(this);
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /** The bucket's name: its tabs close when the bucket is dropped. */
    @Override
    public String getTargetName() {
        return bucketName;
    }

    /** Shows the bucket's files, the first page loaded. */
    public void createContents() {
        // store, refresh and the save and delete actions use files. They need this to have run
        // first.
        tabItem.setText("GridFS: " + bucketName);
        // A bucket's files are the documents of its "<bucket>.files" collection.
        files = ResultView.create(this, getConnection(), databaseName, bucketName + ".files", ResultViewType.VIEW,
                Optional.empty());
        files.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        layout(true, true);
        files.go();
    }

    /** Stores the file in the bucket under its file name and shows the bucket's files again. */
    ObjectId store(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            // Stored under the bare file name, without its directories.
            final ObjectId id = bucket().uploadFromStream(file.getFileName().toString(), in);
            files.load(true);
            return id;
        }
    }

    /** Deletes the chosen files (with their chunks) from the bucket, once confirmed, and shows the bucket's files again. */
    public void deleteSelectedFiles() {
        final List<Document> selected = files.getSelectedDocuments();
        if (!selected.isEmpty() && MessageDialogs.confirm(getShell(), "Delete Files", "Delete " + selected.size() + " file(s)?")) {
            // A failure stops the deletes at that file. Files already deleted stay deleted, and
            // the list reloads anyway.
            run(() -> selected.forEach(file -> bucket().delete(file.getObjectId("_id"))));
            files.load(true);
        }
    }

    /** Writes the content of the stored file to the path. */
    void read(ObjectId id, Path target) throws IOException {
        // The target is created or truncated before the download. A failed download leaves it
        // partly written.
        try (OutputStream out = Files.newOutputStream(target)) {
            bucket().downloadToStream(id, out);
        }
    }

    private GridFSBucket bucket() {
        // A new bucket handle on each call, so a changed database or bucket name applies to the
        // next action.
        return GridFSBuckets.create(getConnection().getDatabase(databaseName), bucketName);
    }

    private interface FileAction {
        void run() throws IOException;
    }

    private void run(FileAction action) {
        try {
            action.run();
        } catch (IOException | RuntimeException e) {
            // I/O and runtime failures are shown with their message only.
            MessageDialogs.showError(getShell(), "GridFS", e.getMessage());
        }
    }

    /** Brings the tab to the front and focuses it. */
    public void activate() {
        if (getParent() instanceof TabArea) {
            ((TabArea) getParent()).showTab(this);
        }
        setFocus();
    }

    @Override
    public void refresh() {
        super.refresh();
        files.load(true);
    }

    /** None: a GridFS tab is not reopened at the next start. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
