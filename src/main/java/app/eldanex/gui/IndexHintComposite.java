/*
 * Builds an SWT panel where the user turns an index hint on or off and picks one of three kinds: a
 * collection scan in a direction, an index name from a supplied list, or a JSON specification
 * document. Each user change goes through a small listener class that updates useIndexHint or
 * indexHintType, then calls updateEnabledState or updateComboEnabled, which end in
 * computeHintValue, and then stateChanged and fireChangeListeners. hintValue and errorMessage are
 * derived from the widgets only by computeHintValue, while setHint maps a BsonValue back onto the
 * widgets. saveState writes the two fields by name, and create rebuilds from such a state through
 * IndexHintState.
 */
package app.eldanex.gui;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.editor.ScriptLanguage;
import t3.utils.editor.script.ScriptEditor;
import t3.utils.editor.script.ScriptFormatter;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;

/**
 * Allows the user to choose between an index hint or no index hint. If an index hint is used, the code produced by this
 * class is either a collection scan in natural or reverse order, or a specific index identified by its name or by its
 * specification document.
 * 
 * <p>
 * The {@code IndexHintComposite} can be given an initial hint through {@link #setHint(BsonValue)} and the selected one
 * can be obtained through {@link #getHintValue()}. If the hint value is invalid, the method {@link #getErrorMessage()}
 * will return a specific message.
 *
 * <p>
 * Optionally, to support the restoration of certain options when importing or exporting search groups:
 * <ul>
 * <li>To register the XStream alias of the hint type, use {@link #setAliases(XStream)};
 * <li>Use {@link #getSubordinateStateKey()} and {@link #saveState()} to save an {@code IndexHintComposite} and restore
 * it through its static {@link #create(Composite, int, Supplier)} method.
 * </ul>
 */
public final class IndexHintComposite
extends Composite
implements Stateful {

    /**
     * Same string that IndexHintState.getType returns.
     */
    private static final String     STATE_TYPE = "IndexHintComposite";

    /**
     * Its selection is copied into useIndexHint by UseHintToggleListener.
     */
    final Button                    indexHintCheckbox;

    /**
     * Holds the ScanDirection display texts in enum order; computeHintValue maps the selected text
     * back with ScanDirection.fromString.
     */
    private Combo                   scanDirectionCombo;

    private Combo                   indexNameCombo;

    /**
     * Each radio sits in its own cell Composite, so SWT does not group them; the select listeners
     * and updateEnabledState clear the other two by hand.
     */
    Button                          collectionScanButton;

    Button                          indexNameButton;

    Button                          indexSpecButton;

    ScriptEditor                    indexSpecEditor;

    /**
     * Last editor text already acted on. The modify listener and SpecKeyReleaseListener both
     * compare against it, so a change handled by one is not handled again by the other.
     */
    String                          lastSpec;

    /**
     * When false, computeHintValue yields no hint whatever the other selections are.
     */
    boolean                         useIndexHint;

    final private Composite         optionsComposite;

    /**
     * Kept while the checkbox is off, so turning the hint back on restores the previous kind.
     */
    IndexHintType                   indexHintType;

    /**
     * Null means no hint; a failed spec parse leaves an empty document here instead.
     */
    private BsonValue               hintValue;

    /**
     * Reset on each computeHintValue and set only when the spec text fails to parse.
     */
    private String                  errorMessage;

    private final List<Runnable>    changeListeners;

    /**
     * Raw Supplier; refreshIndexNames casts its result to Collection<String>, and a null supplier
     * leaves the combo untouched.
     */
    private Supplier                indexNamesSupplier;

    /**
     * Returns the instance restored from saved state when there is one, otherwise a new instance
     * that registers itself for state saving.
     */
    public static IndexHintComposite create(Composite parent, int style, Supplier indexNamesSupplier) {
        // Passes the constructor arguments by name; the restoring constructor reads them back
        // under the same keys.
        StateReader reader = new StateReader("parent", parent, "style", style, "indexNamesSupplier", indexNamesSupplier);
        IndexHintComposite result = (IndexHintComposite) Stateful.restoreInstance(IndexHintComposite.class, reader);
        if (result == null) {
            result = new IndexHintComposite(parent, style, indexNamesSupplier);
            result.registerState();
        }
        return result;
    }

    /**
     * Runs when IndexHintState.restore rebuilds this composite. It builds the widgets first, then
     * restores the named subordinates, then overrides the two fields, where missing values keep
     * the defaults false and COLLECTION_SCAN.
     */
    IndexHintComposite(IndexHintState indexHintState, StateReader reader) {
        this(
                (Composite) reader.getArgument("parent"),
                ((Integer) reader.getArgument("style")).intValue(),
                (Supplier) reader.getArgument("indexNamesSupplier"));

        restoreSubordinates();

        if (indexHintState.getValue("useIndexHint") != null) {
            this.useIndexHint = ((Boolean) indexHintState.getValue("useIndexHint")).booleanValue();
        }

        if (indexHintState.getValue("indexHintType") != null) {
            if (indexHintState.getVersion() == 1) {
                // Version 1 states hold the enum value itself.
                this.indexHintType = (IndexHintType) indexHintState.getValue("indexHintType");
            } else {
                // Later versions store the enum name as written by saveState; valueOf throws
                // IllegalArgumentException on an unknown name.
                this.indexHintType = IndexHintType.valueOf((String) indexHintState.getValue("indexHintType"));
            }
        }
        // The fields were set directly, without listeners, so the checkbox and the widgets are
        // synced here.
        indexHintCheckbox.setSelection(useIndexHint);
        updateEnabledState();
    }

    /**
     * indexNamesSupplier is set before the rows are built because buildIndexNameRow calls
     * refreshIndexNames. updateEnabledState runs last because it touches all three radios.
     */
    private IndexHintComposite(Composite parent, int style, Supplier indexNamesSupplier) {
        super(parent, style);
        useIndexHint = false;
        indexHintType = IndexHintType.COLLECTION_SCAN;
        hintValue = null;
        changeListeners = new ArrayList<>();
        this.indexNamesSupplier = indexNamesSupplier;

        // Two columns, so each option row below is a radio cell followed by its value control.
        setLayout(
                GridLayoutBuilder.create()
                .margins(0, 0)
                .columns(2)
                .build());

        indexHintCheckbox = UiUtils.createCheckbox(this);
        indexHintCheckbox.setText("Use index hint");
        indexHintCheckbox.setLayoutData(
                LayoutDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());
        indexHintCheckbox.addSelectionListener(new UseHintToggleListener(this));

        // Spans both columns and is indented by its 20-pixel margin; its direct children, in
        // order, are cell, combo, cell, combo, cell, editor.
        optionsComposite = new Composite(this, SWT.NONE);
        optionsComposite.setLayoutData(
                LayoutDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());
        optionsComposite.setLayout(
                GridLayoutBuilder.create()
                .margins(20, 5)
                .columns(2)
                .build());

        // The call order sets the row order in the two-column grid.
        buildCollectionScanRow();
        buildIndexNameRow();
        buildIndexSpecRow();
        // Starts with every option disabled and the collection-scan radio selected.
        updateEnabledState();
    }

    private void buildCollectionScanRow() {
        // The radio is wrapped in a Composite, so updateEnabledState reaches it as a grandchild.
        Composite collectionScanCell = new Composite(optionsComposite, SWT.NONE);
        collectionScanCell.setLayout(GridLayoutBuilder.create().build());
        collectionScanCell.setLayoutData(LayoutDataBuilder.create().build());
        collectionScanButton = new Button(collectionScanCell, SWT.RADIO);
        collectionScanButton.setText("Perform collection scan:");
        collectionScanButton.setSelection(true);
        collectionScanButton.setLayoutData(
                LayoutDataBuilder.create()
                .align(SWT.LEFT, SWT.TOP)
                .build());
        collectionScanButton.addSelectionListener(new CollectionScanSelectListener(this));

        scanDirectionCombo = WidgetFactory.COMBO.create(optionsComposite);
        scanDirectionCombo.setLayoutData(
                LayoutDataBuilder.create()
                .grab(true, false)
                .build());
        // Added in enum order, so index 0 is NATURAL, the default selection.
        Arrays.stream(ScanDirection.values()).forEach(v -> scanDirectionCombo.add(v.toString()));
        scanDirectionCombo.select(0);
        scanDirectionCombo.addSelectionListener(new ScanDirectionListener(this));

        // The name is the key under which this combo's own state is saved and restored.
        registerSubordinate(scanDirectionCombo, "scanDirectionDropDown");
    }

    private void buildIndexNameRow() {
        Composite indexNameCell = new Composite(optionsComposite, SWT.NONE);
        indexNameCell.setLayout(GridLayoutBuilder.create().build());
        indexNameCell.setLayoutData(LayoutDataBuilder.create().build());
        indexNameButton = new Button(indexNameCell, SWT.RADIO);
        indexNameButton.setText("Select index name:");
        indexNameButton.setLayoutData(
                LayoutDataBuilder.create()
                .align(SWT.LEFT, SWT.TOP)
                .build());
        indexNameButton.addSelectionListener(new IndexNameSelectListener(this));

        indexNameCombo = WidgetFactory.COMBO.create(optionsComposite);
        indexNameCombo.setLayoutData(
                LayoutDataBuilder.create()
                .grab(true, false)
                .build());
        // No item is selected yet, so refreshIndexNames selects the first name if there is one.
        refreshIndexNames();
        indexNameCombo.select(0);
        indexNameCombo.addSelectionListener(new IndexNameChangeListener(this));

        registerSubordinate(indexNameCombo, "indexNamesDropDown");
    }

    private void buildIndexSpecRow() {
        Composite indexSpecCell = new Composite(optionsComposite, SWT.NONE);
        indexSpecCell.setLayout(GridLayoutBuilder.create().build());
        // Height hint of 100 pixels for the spec row's cell.
        indexSpecCell.setLayoutData(
                LayoutDataBuilder.create()
                .hint(SWT.DEFAULT, 100)
                .build());
        indexSpecButton = new Button(indexSpecCell, SWT.RADIO);
        indexSpecButton.setText("Provide index specification:");
        indexSpecButton.addSelectionListener(new IndexSpecSelectListener(this));

        indexSpecEditor = new ScriptEditor(optionsComposite, SWT.NONE, ScriptLanguage.JAVA_JSON, 6);
        indexSpecEditor.setPlaceholder("{\n\t// Provide a specification document \n\t// describing an existing collection index\n}");
        // Acts only when the text differs from lastSpec: it recomputes, records state and
        // notifies, then records the text.
        indexSpecEditor.addModifyListener(e -> {
            String currentSpec = indexSpecEditor.getContent().get();
            if (!currentSpec.equals(lastSpec)) {
                computeHintValue();
                stateChanged();
                fireChangeListeners();
                lastSpec = currentSpec;
            }
        });
        // Second path to the same update, run on each key release.
        indexSpecEditor.getSourceViewer().getTextWidget().addKeyListener(new SpecKeyReleaseListener(this));

        registerSubordinate(indexSpecEditor, "indexSpecEditor");
    }

    /**
     * Enables or disables every child of optionsComposite and, inside the radio cells, their
     * children too. It then sets the radios from indexHintType so exactly one is selected.
     * updateComboEnabled then leaves only the active row's control enabled and recomputes the
     * hint.
     */
    final void updateEnabledState() {
        for (org.eclipse.swt.widgets.Control child : optionsComposite.getChildren()) {
            // ScriptEditor is itself a Composite, so it is excluded here and only enabled or
            // disabled as a whole.
            if (child instanceof Composite && ! (child instanceof ScriptEditor)) {
                for (org.eclipse.swt.widgets.Control grandchild : ((Composite) child).getChildren()) {
                    grandchild.setEnabled(useIndexHint);
                }
            }
            child.setEnabled(useIndexHint);
        }
        collectionScanButton.setSelection(indexHintType == IndexHintType.COLLECTION_SCAN);
        indexNameButton.setSelection(indexHintType == IndexHintType.INDEX_NAME);
        indexSpecButton.setSelection(indexHintType == IndexHintType.INDEX_SPEC_DOC);
        updateComboEnabled();
    }

    /**
     * Only the control of the chosen kind is enabled, and only while the hint is on. The hint is
     * recomputed because the chosen kind may have just changed.
     */
    final void updateComboEnabled() {
        scanDirectionCombo.setEnabled(useIndexHint && indexHintType == IndexHintType.COLLECTION_SCAN);
        indexNameCombo.setEnabled(useIndexHint && indexHintType == IndexHintType.INDEX_NAME);
        indexSpecEditor.setEnabled(useIndexHint && indexHintType == IndexHintType.INDEX_SPEC_DOC);
        computeHintValue();
    }

    /**
     * Builds hintValue from the current widgets. For example, hint on, COLLECTION_SCAN and
     * "Reverse order" give {"$natural": -1}; INDEX_SPEC_DOC with text "{a: 1" gives an empty
     * document and the parser's message; empty spec text gives null with no error.
     */
    final void computeHintValue() {
        BsonValue hint = null;
        errorMessage = null;
        if (useIndexHint) {
            switch (indexHintType) {
            case COLLECTION_SCAN:
                int dirIndex = scanDirectionCombo.getSelectionIndex();
                ScanDirection scanDir = ScanDirection.fromString(scanDirectionCombo.getItem(dirIndex));
                if (scanDir == ScanDirection.NATURAL) {
                    hint = new BsonDocument("$natural", new BsonInt32(1));
                } else if (scanDir == ScanDirection.REVERSE) {
                    hint = new BsonDocument("$natural", new BsonInt32(-1));
                }
                break;
            case INDEX_NAME:
                int nameIndex = indexNameCombo.getSelectionIndex();
                // An empty combo (a collection without indexes) selects no name and gives no hint.
                hint = nameIndex < 0 ? null : new BsonString(indexNameCombo.getItem(nameIndex));
                break;
            case INDEX_SPEC_DOC:
                if (! indexSpecEditor.getText().isEmpty()) {
                    // Placeholder that stays as the hint if parsing throws.
                    hint = new BsonDocument();
                    try {
                        hint = BsonDocument.parse(indexSpecEditor.getText());
                    } catch(JsonParseException | BSONException jpe) {
                        errorMessage = jpe.getMessage();
                    } catch(NumberFormatException nfe) {
                        errorMessage = "Illegal number: " + nfe.getMessage();
                    }
                }
            }
        }
        hintValue = hint;
    }

    /**
     * Sets this composite's state based on a given {@link BsonValue} as a hint. This method should therefore be called
     * with a {@code null} value when the current context has no index hint.
     *
     * @param hint
     *         a {@code null} value if there is no hint, or a {@link BsonString} that is the name of an index or a
     *         {@link BsonDocument} holding either the order of natural collection scan or an index specification.
     * @throws HintException
     *             if the hint is invalid or the collection does not contain an index with a name given through an
     *             index name hint.
     */
    public void setHint(BsonValue hint) throws HintException {
        // Turning the hint off keeps indexHintType and the widget selections, so only the checkbox
        // changes.
        if (hint == null) {
            useIndexHint = false;
            hintValue = null;
        } else {
            useIndexHint = true;

            // A string hint is an index name and must match a name currently in the combo.
            if (hint instanceof BsonString) {
                selectIndexName((BsonString) hint);
            } else if (hint instanceof BsonDocument) {
                BsonDocument docHint = (BsonDocument) hint;
                // A document with a $natural key is a collection scan; any other document is taken
                // as a specification.
                if (docHint.containsKey("$natural")) {
                    applyNaturalHint(docHint);
                } else {
                    applySpecHint(docHint);
                }
            } else {
                throw new HintException("The hint must either be an index name or an index specification document.");
            }
        }

        // Syncs the checkbox and the widgets; updateEnabledState also recomputes hintValue.
        // setHint fires neither stateChanged nor the change listeners.
        indexHintCheckbox.setSelection(useIndexHint);
        updateEnabledState();
    }

    private void selectIndexName(BsonString hintString) throws HintException {
        // Combo.indexOf is an exact match and returns -1 when the name is absent.
        int index = indexNameCombo.indexOf(hintString.getValue());
        if (index < 0) {
            throw new HintException(
                    String.format("Index with the name \"%s\" does not exist in the current collection.",
                            hintString.getValue()));
        }
        indexHintType = IndexHintType.INDEX_NAME;
        indexNameCombo.select(index);
    }

    /**
     * Example: {"$natural": "-1"} parses to -1 and selects "Reverse order"; {"$natural": 0}
     * selects natural order because zero is counted as non-negative; {"$natural": "x"} throws
     * HintException.
     */
    private void applyNaturalHint(BsonDocument docHint) throws HintException {
        BsonValue hintedDir = docHint.get("$natural");
        if (hintedDir instanceof BsonString) {
            // Accept numeric values given as strings.
            try {
                hintedDir = new BsonInt64(Long.parseLong(((BsonString) hintedDir).getValue()));
            } catch (NumberFormatException nfe) {
                throw new HintException("The value of the \"$natural\" field in the index hint must be an integer.");
            }

        }
        if (! (hintedDir instanceof BsonNumber)) {
            throw new HintException("The value of the \"$natural\" field in the index hint must be an integer.");
        }

        indexHintType = IndexHintType.COLLECTION_SCAN;
        int newComboIndex;
        if (((BsonNumber) hintedDir).longValue() >= 0) {
            newComboIndex = scanDirectionCombo.indexOf(ScanDirection.NATURAL.toString());
        } else {
            newComboIndex = scanDirectionCombo.indexOf(ScanDirection.REVERSE.toString());
        }
        scanDirectionCombo.select(newComboIndex);
    }

    /**
     * The document is not checked here; it is formatted with the application's format options into
     * the editor and parsed later by computeHintValue.
     */
    private void applySpecHint(BsonDocument specHint) {
        indexHintType = IndexHintType.INDEX_SPEC_DOC;
        indexSpecEditor.setText(
                ScriptFormatter.format(
                        specHint.toJson(),
                        AppSettings.getInstance()
                        .getFormatOptions()));
    }

    /**
     * Null unless the last computation failed to parse the spec text.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Empty when the hint is off, the spec text is empty, or no index name is selected.
     */
    public Optional<BsonValue> getHintValue() {
        return Optional.ofNullable(hintValue);
    }

    /**
     * Listeners run in the order they were added, after each user change, but not after setHint.
     */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    /**
     * Called by the listener classes after stateChanged.
     */
    final void fireChangeListeners() {
        changeListeners.forEach(r -> r.run());
    }

    public void setIndexNamesSupplier(Supplier indexNamesSupplier) {
        this.indexNamesSupplier = indexNamesSupplier;
    }

    /**
     * Keeps the previous selection by position, not by name. For example, index 2 with a new list
     * of two names becomes 0, and no previous selection also becomes 0.
     */
    public void refreshIndexNames() {
        if (indexNamesSupplier != null) {
            int selectedIndex = indexNameCombo.getSelectionIndex();
            indexNameCombo.removeAll();

            ((Collection<String>) indexNamesSupplier.get()).forEach(indexNameCombo::add);
            indexNameCombo.select(
                    (selectedIndex < 0 || selectedIndex >= indexNameCombo.getItemCount()) ? 0 : selectedIndex);
        }
    }

    /**
     * Returns the preferred widths of the two columns of controls: the column of buttons and the column holding combo
     * boxes and editors.
     *
     * @return an array of two integers corresponding to the width of the buttons' column and of the controls'
     *         column.
     */
    public int[] getColumnWidths() {
        // Takes the largest preferred width among direct children of each kind: Buttons for the
        // first column, combos and the editor for the second.
        int[] widths = { 0, 0 };
        for (org.eclipse.swt.widgets.Control widget : optionsComposite.getChildren()) {
            if (widget instanceof Button) {
                widths[0] = Math.max(widths[0], widget.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            } else if (widget instanceof Combo || widget instanceof ScriptEditor) {
                widths[1] = Math.max(widths[1], widget.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }
        return widths;
    }

    /**
     * Sets the widths of the columns of this composite's children. This is useful in a context where multiple instances
     * of this class must have aligned columns.
     *
     * @param widths
     *            the array of column widths to be aligned.
     */
    public void setColumnWidths(int[] widths) {
        // widths needs two entries, as returned by getColumnWidths. The layout data of matching
        // children is replaced, and the second width becomes a grabbing width hint.
        for (org.eclipse.swt.widgets.Control widget : optionsComposite.getChildren()) {
            if (widget instanceof Label) {
                widget.setLayoutData(LayoutDataBuilder.create().hint(widths[0], SWT.DEFAULT).build());
            } else if (widget instanceof Combo || widget instanceof ScriptEditor) {
                widget.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(widths[1], SWT.DEFAULT).build());
            }
        }
    }

    /**
     * Key under which this composite's state is stored as a subordinate.
     */
    public static String getSubordinateStateKey() {
        return "indexHintComposite";
    }

    /**
     * The subordinates are saved first, then the two fields; the type is stored by name, which the
     * restoring constructor reads with valueOf for versions after 1.
     */
    public IndexHintState saveState() {
        IndexHintState result = new IndexHintState();
        saveSubordinates(result);
        result.setValue("useIndexHint", useIndexHint);
        result.setValue("indexHintType", indexHintType.name());
        return result;
    }

    /**
     * XStream then writes and reads IndexHintType under this alias instead of its class name.
     */
    public static void setAliases(XStream xstream) {
        xstream.aliasType("t3.eldanex.gui.cy", IndexHintType.class);
    }

    /**
     * Delegates to saveState, so each call builds a new snapshot.
     */
    @Override
    public StateHolder getState() {
        return saveState();
    }
}
