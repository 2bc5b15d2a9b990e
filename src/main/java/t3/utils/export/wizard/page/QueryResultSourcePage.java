/*
 * Lets the user pick which query result to export: the whole collection or view, the current
 * query, the current cursor or the selected documents. Each option is enabled from availability
 * flags in wizardState.querySources. Choosing an option replaces wizardState.sources with a
 * one-element list that holds the matching prepared source, sets collectionFormatsEnabled and
 * stores the choice in preferences. When Next is pressed, onNext picks a button through
 * getDefaultSourceButton and applies the matching source before moving on. That method uses the
 * last stored choice if it is still available and a fixed priority otherwise. The page counts as
 * complete once sources holds anything.
 */
package t3.utils.export.wizard.page;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.option.OptionBuilder;
import t3.utils.export.ui.wizard.option.OptionButton;
import t3.utils.export.ui.wizard.option.OptionContainer;
import t3.utils.export.ui.wizard.option.QueryResultSourceType;
import t3.utils.gui.wizard.AbstractWizardPage;

/** Wizard page for selecting the source type of the export source.
 */
public class QueryResultSourcePage extends AbstractWizardPage {
    // shared wizard state
    private ExportWizardState wizardState;
    // option button for entire collection
    private OptionButton entireCollectionButton;
    // option button for current query
    private OptionButton currentQueryButton;
    // option button for current cursor
    private OptionButton currentCursorButton;
    // option button for selected documents
    private OptionButton selectedDocumentsButton;
    // persisted preferences driver
    private final PreferenceNode preferences;
    // selected source type key
    private static final String LAST_SOURCE_KEY = "lastSelectedExportSourceType";

    /** Constructor
    * @param wizardState shared wizard state
    */
    public QueryResultSourcePage( ExportWizardState wizardState ) {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
        this.wizardState = wizardState;
        preferences = PreferenceService.getInstance().node("ExportWizard");
    }

    /** Constructs the UI control
    */
    @Override
    public void createPageContent( Composite parent ) {
        getShell().setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        parent.setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        createHeader(parent, getTitle(), getDescription());

        // create option container
        OptionContainer container = new OptionContainer( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.builder().extendedMargins(15,15,0,6).spacing(-1,15).build() );
        container.setLayoutData( LayoutDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true,false).build() );

        // entire collection option
        entireCollectionButton = new OptionButton( container,
                                                   OptionBuilder.create("Entire Collection/View", "Export the entire collection/view").build() );
        entireCollectionButton.onSelect( (b) -> {
            // Replaces the list rather than adding to it, so sources becomes a fixed one-element
            // list.
            wizardState.sources = Collections.singletonList(wizardState.querySources.entireCollection);
            wizardState.collectionFormatsEnabled = true;
            // The stored enum name is read back by getDefaultSourceButton through valueOf.
            preferences.put( LAST_SOURCE_KEY, QueryResultSourceType.ENTIRE_COLLECTION.toString() );
            // Lets the wizard re-read isPageComplete now that sources is non-empty.
            getWizard().getContainer().updateButtons();
        });
        // Unavailable options are created but disabled, so getDefaultSourceButton can still return
        // any of the four buttons.
        entireCollectionButton.setEnabled(wizardState.querySources.entireCollectionAvailable);

        // current query option
        String desc = "Export the current query result.\n" +
                "DocuDesk will execute the query again before exporting. You can continue working with the query results after the export.";
        currentQueryButton = new OptionButton( container, OptionBuilder.create("Current Query Result", desc).build() );
        currentQueryButton.onSelect( (b) -> {
            wizardState.sources = Collections.singletonList(wizardState.querySources.currentQuery);
            wizardState.collectionFormatsEnabled = true;
            preferences.put(LAST_SOURCE_KEY, QueryResultSourceType.CURRENT_QUERY.toString());
            getWizard().getContainer().updateButtons();
        });
        currentQueryButton.setEnabled(wizardState.querySources.currentQueryAvailable);

        // current cursor option
        desc = "Export the current cursor. DocuDesk will export the current page of documents and the remaining documents " +
                "in the cursor.\nNote that this will exhaust the cursor, meaning you will have to execute the query again if " +
                "you wish to page through more documents.\nExporting the current cursor cannot be saved as a task.";
        currentCursorButton = new OptionButton( container,
                                                OptionBuilder.create("Current Cursor", desc).build() );
        currentCursorButton.onSelect( (b) -> {
            wizardState.sources = Collections.singletonList(wizardState.querySources.currentCursor);
            wizardState.collectionFormatsEnabled = true;
            // The cursor option is stored as CURRENT_QUERY_RESULT, and getDefaultSourceButton maps
            // that value back to this button.
            preferences.put(LAST_SOURCE_KEY, QueryResultSourceType.CURRENT_QUERY_RESULT.toString());
            getWizard().getContainer().updateButtons();
        });
        currentCursorButton.setEnabled(wizardState.querySources.currentCursorAvailable);

        // selected documents option
        desc = "Export the currently selected document(s).\nExporting selected document(s) cannot be saved as a task.";
        selectedDocumentsButton = new OptionButton( container,
                                                    OptionBuilder.create("Selected Documents", desc).build() );
        selectedDocumentsButton.onSelect( (b) -> {
            wizardState.sources = Collections.singletonList(wizardState.querySources.selectedDocuments);
            wizardState.collectionFormatsEnabled = true;
            preferences.put(LAST_SOURCE_KEY, QueryResultSourceType.SELECTED_DOCUMENTS.toString());
            getWizard().getContainer().updateButtons();
        });
        selectedDocumentsButton.setEnabled(wizardState.querySources.selectedDocumentsAvailable);
    }

    // finds the default source type for the source page based on
    // availability of source types and the last selection
    private OptionButton getDefaultSourceButton() {
        // An empty default means nothing was stored yet, so the fixed priority below applies.
        String lastSelected = preferences.get( LAST_SOURCE_KEY,"");
        if ( ! lastSelected.isEmpty() ) {
            // The saved choice wins only if its option is still available. For example, a saved
            // SELECTED_DOCUMENTS with no documents selected falls through to the priority order.
            QueryResultSourceType sourceType = QueryResultSourceType.valueOf(lastSelected);
            if (sourceType.equals(QueryResultSourceType.ENTIRE_COLLECTION) && wizardState.querySources.entireCollectionAvailable) {
                return entireCollectionButton;
            }
            else if (sourceType.equals(QueryResultSourceType.CURRENT_QUERY) && wizardState.querySources.currentQueryAvailable) {
                return currentQueryButton;
            }
            else if (sourceType.equals(QueryResultSourceType.CURRENT_QUERY_RESULT) && wizardState.querySources.currentCursorAvailable) {
                return currentCursorButton;
            }
            else if (sourceType.equals(QueryResultSourceType.SELECTED_DOCUMENTS) && wizardState.querySources.selectedDocumentsAvailable) {
                return selectedDocumentsButton;
            }
        }

        // select current query if present, otherwise current cursor if present, otherwise selected documents
        // or default entire collection
        if ( wizardState.querySources.currentQueryAvailable ) {
            // Priority order is current query, then cursor, then selected documents.
            return currentQueryButton;
        }
        if ( wizardState.querySources.currentCursorAvailable ) {
            return currentCursorButton;
        }
        if ( wizardState.querySources.selectedDocumentsAvailable ) {
            return selectedDocumentsButton;
        }
        // The last fallback is returned without checking entireCollectionAvailable.
        return entireCollectionButton;
    }

    /** Handles the next event
    */
    @Override
    public boolean onNext() {
        // auto select a button
        OptionButton button = getDefaultSourceButton();
        // Each click also writes the preference, so the button picked here is the user's last
        // click whenever that option is available.
        button.setSelected(true);
        button.notifySelection();

        // Sources are set again by identity comparison, which covers the case where no option was
        // clicked during this visit.
        if ( button == currentQueryButton ) {
            wizardState.sources = Collections.singletonList(wizardState.querySources.currentQuery);
        }
        else if ( button == currentCursorButton ) {
            wizardState.sources = Collections.singletonList(wizardState.querySources.currentCursor);
        }
        else if ( button == selectedDocumentsButton ) {
            wizardState.sources = Collections.singletonList(wizardState.querySources.selectedDocuments);
        }
        else {
            wizardState.sources = Collections.singletonList(wizardState.querySources.entireCollection);
        }
        // All four query-result sources turn collection formats on.
        wizardState.collectionFormatsEnabled = true;
        getWizard().getContainer().updateButtons();
        return super.onNext();
    }

    /** Determines if the page is complete
     * @return true if the page is complete
     */
    @Override
    public boolean isPageComplete() {
        // Null-safe. Unlike the tree pages, this does not require the page to be current, so a
        // source chosen earlier keeps the page complete.
        return wizardState.sources != null && !wizardState.sources.isEmpty();
    }

}
