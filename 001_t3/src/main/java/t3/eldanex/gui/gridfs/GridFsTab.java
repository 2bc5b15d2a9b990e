package t3.eldanex.gui.gridfs;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.ResultView;
import app.eldanex.gui.ResultViewType;
import t3.utils.connman.Connection;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The tab of a GridFS bucket: the files of the bucket (its ".files" collection), queried and paged like a
 * collection's documents, read-only. Its contents are built by {@link #createContents()} once the database and
 * bucket are set.
 */
public class GridFsTab extends TabItemBase {

    private final TabContainer tabItem;

    private String databaseName;

    private String bucketName;

    private ResultView files;

    public static GridFsTab create(Composite parent, AppContext appWindow, Connection connection, String databaseName,
            String bucketName, TabContainer tab) {
        return new GridFsTab(parent, connection, databaseName, bucketName, tab);
    }

    private GridFsTab(Composite parent, Connection connection, String databaseName, String bucketName, TabContainer tab) {
        super(parent, SWT.NONE, connection, databaseName);
        this.databaseName = databaseName;
        this.bucketName = bucketName;
        this.tabItem = tab;
        setLayout(new FillLayout());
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
        tabItem.setText("GridFS: " + bucketName);
        files = ResultView.create(this, getConnection(), databaseName, bucketName + ".files", ResultViewType.VIEW,
                Optional.empty());
        layout(true, true);
        files.go();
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
