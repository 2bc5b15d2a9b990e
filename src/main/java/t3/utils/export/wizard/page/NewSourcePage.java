/*
 * Lets the user choose how a new export source is made: from connection tree items, from a find
 * query or from an aggregation query. Each of the three option buttons writes its NewSourceType
 * into the shared wizard state. It also stores that type under its own key in the ExportWizard
 * preference node. The aggregation option is disabled when the page was built for the MONGODUMP
 * format. On every entry, onEnterPage selects the button that matches the type already in the
 * state, so the choice is shown again when the user returns to this page.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.ui.wizard.option.NewSourceType;
import t3.utils.export.ui.wizard.option.OptionBuilder;
import t3.utils.export.ui.wizard.option.OptionButton;
import t3.utils.export.ui.wizard.option.OptionContainer;
import t3.utils.gui.wizard.AbstractWizardPage;

/** Wizard page for choosing the kind of export source.
*/
public class NewSourcePage extends AbstractWizardPage {
    // button for connection tree
    private OptionButton connectionTreeButton;
    // button for find query
    private OptionButton findQueryButton;
    // button for aggregation query
    private OptionButton aggregateQueryButton;
    // shared wizard state
    private ExportWizardState wizardState;
    // persisted preferences
    private final PreferenceNode preferences;
    // preference key for last selected source type
    private static final String LAST_SOURCE_TYPE_KEY = "lastSelectedNewSourceType";

    /**
     * Only decides whether the aggregation option is offered; null leaves all three options
     * enabled.
     */
    private ExportFormat exportFormat = null;

    /** Constructor
     * @param wizardState shared wizard state
     * @param exportFormat the selected export format
     */
    public NewSourcePage( ExportWizardState wizardState,
                          ExportFormat exportFormat ) {
        super("new_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
        this.wizardState = wizardState;
        this.exportFormat = exportFormat;
        // Same ExportWizard node that the format and query-result pages use.
        preferences = PreferenceService.getInstance().node("ExportWizard");
    }

    public NewSourcePage( ExportWizardState wizardState ) {
        this(wizardState, null);
    }

    /** Constructs the UI control */
    @Override
    public void createPageContent( Composite parent ) {
        getShell().setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        parent.setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        createHeader(parent, getTitle(), getDescription());

        // create container for source options
        OptionContainer container = new OptionContainer( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.builder().extendedMargins(15,15,0,6).spacing(-1,15).build() );
        container.setLayoutData( LayoutDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true,false).build() );

        // connection tree item source option
        connectionTreeButton = new OptionButton( container,
                                                 OptionBuilder.create("Connection tree item", "Export items from the connection tree.").build() );
        // The select handlers update only the state and preferences; unlike the format page, they
        // do not ask the wizard to refresh its buttons.
        connectionTreeButton.onSelect( (b) -> {
            wizardState.newSourceType = NewSourceType.CONNECTION_TREE_ITEM;
            preferences.put(LAST_SOURCE_TYPE_KEY, NewSourceType.CONNECTION_TREE_ITEM.toString());
        });

        // find query source option
        findQueryButton = new OptionButton( container,
                                            OptionBuilder.create("Find query", "Export the results of a find query.").build() );
        findQueryButton.onSelect( (b) -> {
            wizardState.newSourceType = NewSourceType.FIND_QUERY;
            preferences.put(LAST_SOURCE_TYPE_KEY, NewSourceType.FIND_QUERY.toString());
        });

        // agg query source option
        aggregateQueryButton = new OptionButton( container,
                                                 OptionBuilder.create("Aggregation query", "Export the results of an aggregation query.").build() );
        // The MONGODUMP check below is written against the constant, so a null exportFormat yields
        // false and the button stays enabled.
        aggregateQueryButton.onSelect( (b) -> {
            wizardState.newSourceType = NewSourceType.AGGREGATE_QUERY;
            preferences.put(LAST_SOURCE_TYPE_KEY, NewSourceType.AGGREGATE_QUERY.toString());
        });
        // disabled for mongodump
        aggregateQueryButton.setEnabled( ! ExportFormat.MONGODUMP.equals(exportFormat) );

        setControl( parent );
    }

    /** Handles page entry event */
    @Override
    public void onEnterPage() {
        // The base entry handling runs before the buttons are restored.
        super.onEnterPage();
        // set selected state
        switch( wizardState.newSourceType ) {
            // The state, not the stored preference, decides which button is shown as selected on
            // entry.
            case CONNECTION_TREE_ITEM -> {
                connectionTreeButton.setSelected(true);
                connectionTreeButton.notifySelection();
            }
            case FIND_QUERY -> {
                findQueryButton.setSelected(true);
                findQueryButton.notifySelection();
            }
            case AGGREGATE_QUERY -> {
                aggregateQueryButton.setSelected(true);
                aggregateQueryButton.notifySelection();
            }
        }
    }
}
