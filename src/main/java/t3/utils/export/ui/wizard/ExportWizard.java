/*
 * Sets up the export wizard's pages from an ExportWizardState and routes between them. Which
 * source pages exist depends on the state: none when sources are given up front, the query-result
 * page when querySources is set, otherwise the new-source, connection-tree and source-collection
 * pages. The format and target-collection pages are always added. getNextPage picks the path at
 * run time, and canFinish enables Finish on a complete page that has no successor.
 */
package t3.utils.export.ui.wizard;

import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.ui.wizard.option.NewSourceType;
import t3.utils.export.wizard.page.ConnectionTreePage;
import t3.utils.export.wizard.page.ExportFormatPage;
import t3.utils.export.wizard.page.NewSourcePage;
import t3.utils.export.wizard.page.QueryResultSourcePage;
import t3.utils.export.wizard.page.SourceCollectionPage;
import t3.utils.gui.wizard.AbstractWizardPage;
import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;

/**
 * The export wizard: the kind of source (or, in a collection tab, which of its documents), the
 * sources, the format and, for an export into a collection, the target collection. The choices
 * are left in the ExportWizardState; open() returns 0 when the user finished.
 */
public class ExportWizard extends Wizard {
    private final Shell shell;
    private final ExportWizardState state;
    /**
     * Page fields stay null when addPages skips them; getNextPage compares pages against them by
     * reference.
     */
    private NewSourcePage newSourcePage;
    private QueryResultSourcePage queryResultSourcePage;
    private ConnectionTreePage connectionTreePage;
    private SourceCollectionPage sourceCollectionPage;
    private ExportFormatPage exportFormatPage;
    private TargetCollectionPage targetCollectionPage;

    public ExportWizard(Shell shell, ExportWizardState state) {
        this.shell = shell;
        this.state = state;
        setWindowTitle("Export");
        // The last choices of the pages (which store them under these keys) are the defaults.
        PreferenceNode preferences = PreferenceService.getInstance().node("ExportWizard");
        // Missing choices default to the last stored ones, falling back to JSON and the connection
        // tree; a stored name that is no longer a constant makes valueOf throw
        // IllegalArgumentException.
        if (state.exportFormat == null) {
            state.exportFormat = ExportFormat.valueOf(preferences.get("lastSelectedExportFormat", ExportFormat.JSON.name()));
        }
        if (state.newSourceType == null) {
            state.newSourceType = NewSourceType.valueOf(preferences.get("lastSelectedNewSourceType", NewSourceType.CONNECTION_TREE_ITEM.name()));
        }
    }

    @Override
    public void addPages() {
        // collectionFormatsEnabled is computed only in this branch: true only for exactly one
        // source that supports the collection formats.
        if (!state.sources.isEmpty()) {
            // The sources are chosen: only the format (and target) are asked.
            state.collectionFormatsEnabled = state.sources.size() == 1 && state.sources.get(0).supportsCollectionFormats();
        } else if (state.querySources != null) {
            queryResultSourcePage = new QueryResultSourcePage(state);
            addPage(queryResultSourcePage);
        } else {
            newSourcePage = new NewSourcePage(state);
            connectionTreePage = new ConnectionTreePage(state);
            sourceCollectionPage = new SourceCollectionPage(state);
            addPage(newSourcePage);
            addPage(connectionTreePage);
            addPage(sourceCollectionPage);
        }
        // With preset sources these are the only pages, so the format page comes first.
        exportFormatPage = new ExportFormatPage(state);
        targetCollectionPage = new TargetCollectionPage(state);
        addPage(exportFormatPage);
        addPage(targetCollectionPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == newSourcePage) {
            // The connection-tree type leads to the tree page; both query types go straight to the
            // source-collection page.
            return state.newSourceType == NewSourceType.CONNECTION_TREE_ITEM ? connectionTreePage : sourceCollectionPage;
        } else if (page == exportFormatPage) {
            // A null next page ends the path, so Finish becomes possible here for every format but
            // COLLECTION.
            return state.exportFormat == ExportFormat.COLLECTION ? targetCollectionPage : null;
        } else if (page == targetCollectionPage) {
            return null;
        }
        // Every other page, that is the connection-tree, source-collection and query-result pages,
        // leads to the format page.
        return exportFormatPage;
    }

    @Override
    public boolean canFinish() {
        // For example the format page with JSON can finish once complete, while with COLLECTION
        // the target page must be reached and completed first.
        IWizardPage page = getContainer().getCurrentPage();
        return page != null && page.isPageComplete() && getNextPage(page) == null;
    }

    @Override
    public boolean performFinish() {
        // Nothing is done on finish; the pages have already written their choices into the state.
        return true;
    }

    /** One line on what is being exported, for the format page's description. */
    public String describeSelection() {
        // For example sources A and B give "2 export sources: A, B"; an empty list gives "0 export
        // sources: ".
        if (state.sources.size() == 1) {
            return "Export source: " + state.sources.get(0).getDisplayName();
        }
        return state.sources.size() + " export sources: " + state.sources.stream().map(ExportSource::getDisplayName).collect(Collectors.joining(", "));
    }

    public int open() {
        // Lets an AbstractWizardPage veto Next: when its onNext returns false the dialog stays on
        // the page, and other pages advance as usual.
        WizardDialog dialog = new WizardDialog(shell, this) {
            @Override
            protected void nextPressed() {
                IWizardPage page = getCurrentPage();
                if (!(page instanceof AbstractWizardPage) || ((AbstractWizardPage) page).onNext()) {
                    super.nextPressed();
                }
            }
        };
        return dialog.open();
    }
}
