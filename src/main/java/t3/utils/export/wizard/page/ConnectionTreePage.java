/*
 * Lets the user pick connection-tree nodes as export sources and writes them into the shared
 * ExportWizardState. The ConnectionTreePanel built in createPageContent reports every selection
 * change to onSelectionChanged. That handler rebuilds wizardState.sources from scratch and then
 * asks the wizard container to re-evaluate its buttons, which reads isPageComplete. When an export
 * format was given at construction, only a single node is accepted and it is filtered by that
 * format. Without one, any number of convertible nodes are taken and the collection-format flag is
 * recomputed.
 */
package t3.utils.export.wizard.page;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSources;
import t3.utils.export.source.ViewSource;
import t3.utils.gui.wizard.AbstractWizardPage;
import t3.utils.tree.TreeNode;

/** Connection tree wizard page for selecting items to export
 * from the connection tree.
 */
public class ConnectionTreePage extends AbstractWizardPage {
    
    private ExportWizardState wizardState;
    private ConnectionTreePanel treeViewer;
    /**
     * Null means free multi-selection mode; a non-null format restricts the selection to one node
     * that this format accepts.
     */
    private ExportFormat exportFormat = null;

    /** Constructor
     * @param wizardState the shared wizard state
     * @param exportFormat the selected export format
     */
    public ConnectionTreePage( ExportWizardState wizardState,
                               ExportFormat exportFormat ) {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");
        this.wizardState = wizardState;
        this.exportFormat = exportFormat;
    }

    /** Constructor */
    public ConnectionTreePage( ExportWizardState wizardState ) {
        this( wizardState, null );
    }

    /** Constructs the UI control.
     */
    @Override
    public void createPageContent( Composite parent ) {
        getShell().setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        parent.setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        createHeader(parent, getTitle(), getDescription());

        // create connection tree
        Composite treeContainer = new Composite( parent, SWT.NONE );
        treeContainer.setLayout( GridLayoutBuilder.builder().extendedMargins(15,15,0,6).spacing(-1,10).build() );
        treeContainer.setLayoutData( LayoutDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true,true).hint(SWT.DEFAULT, 400).build() );
        // item filter flags of the tree panel
        int bitFlags = 6;
        // The panel gets the shared treeState object, the same one the source collection page
        // passes, and routes each selection change into onSelectionChanged.
        treeViewer = new ConnectionTreePanel( treeContainer, true, bitFlags, this::onSelectionChanged, wizardState.treeState );
    }

    @Override
    public boolean isPageComplete() {
        // Both conditions are needed: an empty selection, or the page not being the current one,
        // keeps the page incomplete.
        return !wizardState.sources.isEmpty() && isCurrentPage();
    }

    @Override
    public void onEnterPage() {
        // Runs on every entry so the tree is brought up to date before the user selects again.
        treeViewer.refreshIfChanged();
    }

    @Override
    public void dispose() {
        super.dispose();
        treeViewer.dispose();
    }

    // handles tree selection change
    private void onSelectionChanged( IStructuredSelection selection ) {
        // Sources are rebuilt on every change, so deselected nodes never linger; an empty or
        // rejected selection leaves the list empty.
        wizardState.sources.clear();
        if ( exportFormat != null ) {
            // With a fixed format exactly one node is accepted; selecting two or more leaves
            // sources empty and the page incomplete.
            if ( selection.size() == 1 ) {
                ExportSource c = ExportSources.fromNode(selection.iterator().next());
                // fromNode may return null for nodes without an export source counterpart; such
                // nodes are skipped.
                if ( c != null ) {
                    switch ( exportFormat ) {
                        // These formats accept only a collection or a view, so a selected database
                        // or connection is dropped.
                        case CSV, SQL, COLLECTION -> {
                            if ( c instanceof CollectionSource || c instanceof ViewSource )
                                wizardState.sources.add(c);
                        }
                        // MONGODUMP takes a connection, a database or a collection, but not a
                        // view.
                        case MONGODUMP -> {
                            if ( c instanceof ConnectionSource || c instanceof DatabaseSource ||
                                    c instanceof CollectionSource )
                                wizardState.sources.add(c);
                        }
                        // JSON accepts any kind of source.
                        case JSON -> wizardState.sources.add(c);
                    }
                }
            }
        }
        else {
            // Without a format, every TreeNode in the selection that converts to a source is
            // added, in selection order.
            for ( Object o : selection.toList() ) {
                if ( o instanceof TreeNode ) {
                    ExportSource c = ExportSources.fromNode(o);
                    if ( c != null )
                        wizardState.sources.add( c );
                }
            }
            // Collection formats stay on only for exactly one source that supports them; for
            // example, two selected collections switch them off. The format page reads this flag.
            wizardState.collectionFormatsEnabled = (wizardState.sources.size() == 1 && (wizardState.sources.get(0)).supportsCollectionFormats());
        }
        // Makes the wizard re-query isPageComplete and the other button states now that sources
        // changed.
        getWizard().getContainer().updateButtons();
    }
}
