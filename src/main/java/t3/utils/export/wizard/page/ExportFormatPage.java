/*
 * Shows one option button per ExportFormat and records the user's choice in the shared wizard
 * state and in the ExportWizard preference node. createPageContent builds the buttons, wires each
 * one to selectFormat, and preselects the format already held in the state. On each entry,
 * updateButtons enables or disables buttons from the current sources and collectionFormatsEnabled,
 * and falls back to JSON when the held format cannot be chosen. refreshDescription then puts the
 * wizard's summary of the selection into the header. COLLECTION is the only format that continues
 * to a further page; every other format makes this page complete so the wizard can finish here.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.TextUtils2;
import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceService;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.export.ui.wizard.ExportWizard;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.ui.wizard.option.OptionBuilder;
import t3.utils.export.ui.wizard.option.OptionButton;
import t3.utils.export.ui.wizard.option.OptionContainer;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.gui.LicenseHints;
import t3.utils.gui.wizard.AbstractWizardPage;

/** Wizard page for selecting the export format.
 */
public class ExportFormatPage extends AbstractWizardPage {
    // button map for selecting format
    private Map formatButtons = new HashMap();
    // shared wizard state
    private ExportWizardState wizardState;
    // persisted preferences
    private final PreferenceNode preferences;
    // preference key for last selected format
    private static final String LAST_SELECTED_FORMAT_KEY = "lastSelectedExportFormat";

    /** Constructor
     * @param wizardState shared wizard state
     */
    public ExportFormatPage( ExportWizardState wizardState ) {
        super("export_format_page");
        setTitle("Select the export format");
        // Starts empty and is replaced by refreshDescription on every entry.
        setDescription("");
        this.wizardState = wizardState;
        // Same ExportWizard node that the source-type and query-result pages use, each writing
        // under its own key.
        preferences = PreferenceService.getInstance().node("ExportWizard");
    }

    /** Constructs the UI control */
    @Override
    public void createPageContent( Composite parent ) {
        getShell().setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        parent.setLayout( GridLayoutBuilder.builder().margins(0,0).build() );
        createHeader(parent, getTitle(), getDescription());

        // create export format option container
        OptionContainer container = new OptionContainer( parent, SWT.NONE );
        container.setLayout( GridLayoutBuilder.builder().extendedMargins(15,15,0,6).spacing(-1,15).build() );
        container.setLayoutData( LayoutDataBuilder.builder().align(SWT.FILL,SWT.FILL).grab(true,false).build() );

        // create format options
        for ( ExportFormat ef : ExportFormat.values() ) {
            OptionButton button;
            // SQL needs a licensed feature. Without it the button is still shown, with a licence
            // hint as its note, but it gets no select handler, so clicking it never changes the
            // format.
            if ( ef.equals(ExportFormat.SQL) ) {
                // add licensing information to description for options requiring SQL Export feature
                String licErrorString = "";
                boolean hasFeature = LicenseChecker.hasFeature(LicenseFeature.SQL_EXPORT);
                if ( !hasFeature ) {
                    licErrorString = TextUtils2.toText( LicenseHints.forFeature(LicenseFeature.SQL_EXPORT, "export-wizard") );
                }
                button = new OptionButton( container, OptionBuilder.create(ef.getDescriptionTitle(),ef.getDescriptionExtra()).note(licErrorString).build() );
                if ( hasFeature ) {
                    button.onSelect( (b) -> selectFormat( ef ) );
                }
            }
            else {
                button = new OptionButton( container, OptionBuilder.create(ef.getDescriptionTitle(),ef.getDescriptionExtra()).build() );
                button.onSelect( (b) -> selectFormat( ef ) );
            }

            //select the current format
            if ( ef.equals(wizardState.exportFormat) ) {
                button.setSelected(true);
                button.notifySelection();
                selectFormat( ef );
            }
            // Every format gets an entry, including unlicensed SQL, so updateButtons and the
            // enable helpers can look up any format.
            formatButtons.put( ef, button );
        }
        setControl( parent );
    }

    // callback to update wizard state object
    private void selectFormat( ExportFormat format ) {
        wizardState.exportFormat = format;
        // Saved as the enum's string form under the last-format key on every selection.
        preferences.put(LAST_SELECTED_FORMAT_KEY, format.toString());

        // A format change alters isPageComplete and canFlipToNextPage, so the container must
        // re-read them.
        getWizard().getContainer().updateButtons();
    }

    /** Updates the button state */
    public void updateButtons() {
        // The enable pass runs first so the selectability check below sees the buttons' new state.
        if ( wizardState.collectionFormatsEnabled )
            enableFormatsForSelection();
        else
            disableCollectionFormats();
        
        // If the held format can no longer be chosen, for example CSV after several tree items
        // were selected, the choice falls back to JSON, which both enable helpers always turn on.
        OptionButton button = (OptionButton)formatButtons.get( wizardState.exportFormat );
        if( !button.isSelectable() ) {
            // deselect the button if it can't be selected
            button.setSelected(false);

            // reset format to JSON in case it is something else
            ((OptionButton)formatButtons.get( ExportFormat.JSON )).setSelected(true);
            ((OptionButton)formatButtons.get( ExportFormat.JSON )).notifySelection();
            // Set directly rather than through selectFormat, so this fallback is not written to
            // preferences.
            wizardState.exportFormat = ExportFormat.JSON;
            getWizard().getContainer().updateButtons();
        }
        else {
            button.setSelected(true);
            button.notifySelection();
        }
    }

    // enables formats for the current selection
    private void enableFormatsForSelection() {
        ((OptionButton)formatButtons.get( ExportFormat.JSON )).setEnabled(true);
        ((OptionButton)formatButtons.get( ExportFormat.MONGODUMP )).setEnabled(isMongoDumpCompatible());
        ((OptionButton)formatButtons.get( ExportFormat.CSV )).setEnabled(true);
        ((OptionButton)formatButtons.get( ExportFormat.SQL )).setEnabled(LicenseChecker.hasFeature(LicenseFeature.SQL_EXPORT));
        ((OptionButton)formatButtons.get( ExportFormat.COLLECTION )).setEnabled(true);
    }

    // disables collection-only formats
    private void disableCollectionFormats() {
        ((OptionButton)formatButtons.get( ExportFormat.JSON )).setEnabled(true);
        ((OptionButton)formatButtons.get( ExportFormat.MONGODUMP )).setEnabled(isMongoDumpCompatible());
        ((OptionButton)formatButtons.get( ExportFormat.CSV )).setEnabled(false);
        ((OptionButton)formatButtons.get( ExportFormat.SQL )).setEnabled(false);
        ((OptionButton)formatButtons.get( ExportFormat.COLLECTION )).setEnabled(false);
    }

    @Override
    public boolean isPageComplete() {
        // COLLECTION never completes this page; it only enables Next, see canFlipToNextPage.
        return isCurrentPage() && wizardState.exportFormat != null && !wizardState.exportFormat.equals(ExportFormat.COLLECTION);
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is offered only for COLLECTION; all other formats finish from this page.
        return wizardState.exportFormat != null && wizardState.exportFormat.equals(ExportFormat.COLLECTION);
    }

    @Override
    public void onEnterPage() {
        // Button states are recomputed on every entry because the sources may have changed on
        // earlier pages.
        updateButtons();
        refreshDescription();
    }

    public void refreshDescription() {
        // update description
        String description = ((ExportWizard)getWizard()).describeSelection();
        setDescription(description);
        // Pushed into the header as well, since the header was created with the earlier
        // description text.
        super.setHeaderDescription( description );
    }

    // tests if mongodump is compatible with the selected items
    private boolean isMongoDumpCompatible() {
        // Compares exact classes, not instanceof, so a ViewSource or an AggregateQuerySource
        // disables MONGODUMP. An empty sources list yields true from allMatch.
        ArrayList<Class<?>> jsonClasses = new ArrayList<>(
                Arrays.asList(ConnectionSource.class,
                              DatabaseSource.class,
                              CollectionSource.class,
                              FindQuerySource.class));
        return wizardState.sources.stream().allMatch(o -> jsonClasses.contains(o.getClass()));
    }
}
