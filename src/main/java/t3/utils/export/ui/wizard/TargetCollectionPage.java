/*
 * Lets the user pick a node in a connection tree and type a collection name, and writes the
 * resulting CollectionRef into the shared wizard state. Both a tree selection and every edit of
 * the name run update(), which rebuilds the reference or clears it to null and then refreshes the
 * wizard buttons. isPageComplete reads only that reference.
 */
package t3.utils.export.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.export.target.CollectionRef;
import t3.utils.gui.wizard.AbstractWizardPage;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.TreeNode;

/**
 * The target of an export into a collection: a database (or a collection, whose name is then
 * offered) from the connection tree, and the collection name.
 */
class TargetCollectionPage extends AbstractWizardPage {
    private final ExportWizardState wizardState;
    private ConnectionTreePanel treeViewer;
    private Text nameText;
    /**
     * The single selected tree node, or null when nothing, several items or a non-node is
     * selected.
     */
    private TreeNode selected;

    TargetCollectionPage(ExportWizardState wizardState) {
        super("target_collection_page");
        setTitle("Target collection");
        setDescription("Choose the database and the name of the collection to export into");
        this.wizardState = wizardState;
    }

    @Override
    protected void createPageContent(Composite parent) {
        parent.setLayout(GridLayoutBuilder.builder().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());
        Composite treeContainer = new Composite(parent, SWT.NONE);
        treeContainer.setLayout(GridLayoutBuilder.builder().extendedMargins(15, 15, 0, 6).spacing(-1, 10).numColumns(2).build());
        treeContainer.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 400).build());
        treeViewer = new ConnectionTreePanel(treeContainer, false, 12, this::onSelectionChanged, wizardState.treeState);
        new Label(treeContainer, SWT.NONE).setText("Collection:");
        nameText = new Text(treeContainer, SWT.BORDER);
        nameText.setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        nameText.addModifyListener((e) -> update());
    }

    private void onSelectionChanged(IStructuredSelection selection) {
        selected = selection.size() == 1 && selection.getFirstElement() instanceof TreeNode ? (TreeNode) selection.getFirstElement() : null;
        // Picking a SelectableNode copies its name into the field; a DatabaseNode leaves the typed
        // name as it is.
        if (selected instanceof SelectableNode) {
            nameText.setText(selected.getName());
        }
        update();
    }

    private void update() {
        // The database is a DatabaseNode's own name or a SelectableNode's database name, and any
        // other node gives none. For example a node in database shop with the field holding "
        // orders " gives a ref to shop/orders on that node's connection.
        String database = selected instanceof DatabaseNode ? selected.getName()
                : selected instanceof SelectableNode ? ((SelectableNode) selected).getDatabaseName() : null;
        String name = nameText.getText().trim();
        // Without a database or with a blank name the reference is cleared, so the page can't
        // complete.
        wizardState.targetCollection = database == null || name.isEmpty() ? null : new CollectionRef(selected.getConnection().getId(), database, name);
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // A reference left from an earlier visit counts only while this page is shown.
        return isCurrentPage() && wizardState.targetCollection != null;
    }

    @Override
    public void onEnterPage() {
        treeViewer.refreshIfChanged();
    }

    @Override
    public void dispose() {
        super.dispose();
        treeViewer.dispose();
    }
}
