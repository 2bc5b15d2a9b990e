/*
 * Lets the user pick the single collection or view that a new find or aggregation query will run
 * against. The connection tree panel reports selection changes to onSelectionChanged. That handler
 * replaces wizardState.sources with one query source built for the selected node, its kind chosen
 * by wizardState.newSourceType as set on the source-type page. The source starts with placeholder
 * query values: "{}" strings and zero counts, or an empty pipeline with default options.
 * isPageComplete then checks that exactly one source exists and that its class matches the chosen
 * query type.
 */
package t3.utils.export.wizard.page;

import com.mongodb.AggregationOptions;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.option.NewSourceType;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.gui.wizard.AbstractWizardPage;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.ViewNode;

/** Wizard page for selecting the source collection of a query export.
*/
public class SourceCollectionPage extends AbstractWizardPage {
    // connection tree panel
    private ConnectionTreePanel treeViewer;

    // shared wizard state
    private ExportWizardState wizardState;

    /** Constructor
     * @param wizardState the shared wizard state
     */
    public SourceCollectionPage( ExportWizardState wizardState ) {
        super("Source collection selection");
        setTitle("Choose the source collection to query");
        setDescription("Select a collection or view from the connection tree that you would like to query");
        this.wizardState = wizardState;
    }

    /** Constructs the UI control */
    @Override
    protected void createPageContent( Composite parent ) {
        getShell().setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        parent.setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        createHeader(parent, getTitle(), getDescription());
        
        // create connection tree panel
        Composite treeContainer = new Composite( parent, SWT.NONE );
        treeContainer.setLayout( GridLayoutBuilder.builder().extendedMargins(15,15,0,6).spacing(-1,10).build() );
        treeContainer.setLayoutData( LayoutDataBuilder.builder().align(SWT.FILL,SWT.FILL)
                                                            .grab(true,true).hint(SWT.DEFAULT, 400).build() );
        // item filter flags of the tree panel
        int bitFlags = 12;
        // Shares wizardState.treeState with the connection tree page.
        treeViewer = new ConnectionTreePanel( treeContainer, false, bitFlags, this::onSelectionChanged, wizardState.treeState );
    }

    // handles collection selection changed
    private void onSelectionChanged( IStructuredSelection selection ) {
        // only one collection or view can be selected
        if ( selection.size() != 1 ) {
            // Zero or several selected nodes clear the sources; for example, selecting two
            // collections leaves the page incomplete.
            wizardState.sources.clear();
        }
        else {
            Object selObj = selection.getFirstElement();
            // Only collection and view nodes become sources; any other node clears the list.
            if ( selObj instanceof CollectionNode || selObj instanceof ViewNode ){
                SelectableNode cnode = (SelectableNode) selObj;

                // set the source collection as the first selected item
                wizardState.sources.clear();
                // The source gets the node's connection id, database and name. A newSourceType
                // that is neither query kind leaves sources empty, so the page stays incomplete.
                if ( wizardState.newSourceType == NewSourceType.FIND_QUERY ) {
                    wizardState.sources.add(new FindQuerySource(cnode.getConnection().getId(), cnode.getDatabaseName(),
                                                                              cnode.getName(), "{}", "{}", "{}", 0, 0));
                }
                else if ( wizardState.newSourceType == NewSourceType.AGGREGATE_QUERY) {
                    // An aggregation starts with an empty pipeline and default options.
                    wizardState.sources.add(new AggregateQuerySource(cnode.getConnection().getId(), cnode.getDatabaseName(),
                                                                                   cnode.getName(), Collections.emptyList(), AggregationOptions.builder().build()) );
                }
            }
            else {
                wizardState.sources.clear();
            }
        }
        // Recomputed on every path, including the cleared ones, where it becomes false.
        wizardState.collectionFormatsEnabled = (wizardState.sources.size() == 1 && (wizardState.sources.get(0)).supportsCollectionFormats());
        getWizard().getContainer().updateButtons();
    }

    /** Determines if the page is complete */
    @Override
    public boolean isPageComplete() {
        // page is valid if a single source can be found
        return isCurrentPage() && wizardState.sources.size() == 1
                && ((wizardState.newSourceType == NewSourceType.FIND_QUERY && wizardState.sources.get(0) instanceof FindQuerySource) || (wizardState.newSourceType == NewSourceType.AGGREGATE_QUERY && wizardState.sources.get(0) instanceof AggregateQuerySource));
    }

    /** Handles entering the page */
    @Override
    public void onEnterPage() {
        // Brings the shared tree up to date on each entry.
        treeViewer.refreshIfChanged();
    }

    /** Disposes the page */
    @Override
    public void dispose() {
        super.dispose();
        // The panel was created by this page, so it is disposed along with it.
        treeViewer.dispose();
    }
}
