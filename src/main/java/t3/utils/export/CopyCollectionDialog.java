/*
 * The constructor picks a starting action from the default mode, and isOffered decides which radio
 * choices are enabled. The dialog area builds one radio per action, with a name box under "new
 * collection" and an insertion-mode list under "append". update() enables those inputs only for
 * the chosen action and validates the name. okPressed copies the widget values into fields before
 * the window closes, so the getters are read after open() returns.
 */
package t3.utils.export;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.PromptUtils;
import t3.utils.connman.Connection;

/**
 * Asks how a collection is copied when the target database has one of its name: into a new
 * collection, replacing the existing one, or added to it with an insertion mode.
 */
public class CopyCollectionDialog extends Dialog {

    /** The insertion modes offered when adding to a collection; dropping it is the replace action. */
    private static final List<InsertionMode> APPEND_MODES = List.of(InsertionMode.ALWAYS_INSERT_WITH_NEW_ID,
        InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, InsertionMode.OVERWRITE_EXISTING);

    private final String generatedName;
    private final boolean showApplyToAll;
    private final boolean allowCreate;
    private final CopyDefaultMode mode;
    private String title = "Copy Collection";
    private String source = "";
    private String target = "";
    private final Map<CopyAction, Button> actionButtons = new EnumMap<>(CopyAction.class);
    private Text nameText;
    private Combo modeCombo;
    private Button indexesButton;
    private Button applyToAllButton;
    private Label errorLabel;
    private CopyAction action;
    /**
     * This mode is index 1 of APPEND_MODES, so the list opens on its second entry. Until OK is
     * pressed, the getters return these starting values, and newCollectionName returns the
     * generated name.
     */
    private InsertionMode insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
    private String newCollectionName;
    /**
     * Starts true, so the "Copy indexes" box starts checked.
     */
    private boolean markAsSync = true;
    private boolean applyToAll;

    public CopyCollectionDialog(Shell parent, String generatedName, boolean showApplyToAll, boolean allowCreate,
            CopyDefaultMode mode) {
        super(parent);
        this.generatedName = generatedName;
        this.showApplyToAll = showApplyToAll;
        this.allowCreate = allowCreate;
        this.mode = mode;
        this.newCollectionName = generatedName;
        // REPLACE_ONLY starts on Replace, and DUPLICATE starts on New collection only when
        // creating is allowed. Every other case, including DUPLICATE without creation, starts on
        // Append.
        this.action = mode == CopyDefaultMode.REPLACE_ONLY ? CopyAction.REPLACE_TARGET
            : mode == CopyDefaultMode.DUPLICATE && allowCreate ? CopyAction.CREATE_NEW_TARGET : CopyAction.APPEND;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public void setSourceAndTarget(Connection sourceConnection, String sourceDatabase, String sourceCollection,
            Connection targetConnection, String targetDatabase, String targetCollection) {
        source = sourceDatabase + "." + sourceCollection + " @ " + sourceConnection.getName();
        target = targetDatabase + "." + targetCollection + " @ " + targetConnection.getName();
    }

    public void setAction(CopyAction action) {
        // An action that the mode does not offer is ignored, and the earlier choice stays.
        if (isOffered(action)) {
            this.action = action;
        }
    }

    private boolean isOffered(CopyAction candidate) {
        switch (candidate) {
            case CREATE_NEW_TARGET:
                // Creating needs allowCreate and is never offered in REPLACE_ONLY mode.
                return allowCreate && mode != CopyDefaultMode.REPLACE_ONLY;
            case REPLACE_TARGET:
                // Replacing is offered only in DEFAULT and REPLACE_ONLY modes.
                return mode == CopyDefaultMode.DEFAULT || mode == CopyDefaultMode.REPLACE_ONLY;
            default:
                // Append, the remaining action, is offered in every mode except REPLACE_ONLY.
                return mode != CopyDefaultMode.REPLACE_ONLY;
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Source: " + source);
        new Label(area, SWT.NONE).setText("Target: " + target);
        // Buttons follow CopyAction order, each followed by its own input, so the name box sits
        // under New collection and the mode list under Append. Actions that are not offered stay
        // visible but disabled.
        for (CopyAction candidate : CopyAction.values()) {
            Button button = new Button(area, SWT.RADIO);
            button.setText(candidate.toString());
            button.setEnabled(isOffered(candidate));
            button.setSelection(candidate == action);
            button.addListener(SWT.Selection, e -> {
                // SWT also fires Selection on the radio that loses its selection, so only the
                // newly selected radio changes the action.
                if (button.getSelection()) {
                    action = candidate;
                    update();
                }
            });
            actionButtons.put(candidate, button);
            if (candidate == CopyAction.CREATE_NEW_TARGET) {
                nameText = new Text(area, SWT.BORDER);
                nameText.setText(generatedName);
                nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                // Each edit revalidates the name and enables or disables OK.
                nameText.addListener(SWT.Modify, e -> update());
            } else if (candidate == CopyAction.APPEND) {
                modeCombo = new Combo(area, SWT.READ_ONLY);
                APPEND_MODES.forEach(m -> modeCombo.add(m.toLongDescription()));
                // Selects the current insertion mode's position, so the list shows it on opening.
                modeCombo.select(APPEND_MODES.indexOf(insertionMode));
            }
        }
        indexesButton = new Button(area, SWT.CHECK);
        indexesButton.setText("Copy indexes");
        indexesButton.setSelection(markAsSync);
        if (showApplyToAll) {
            applyToAllButton = new Button(area, SWT.CHECK);
            applyToAllButton.setText("Apply to all remaining collections");
        }
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Runs here, once both the dialog area and the OK button exist, so OK is disabled at once
        // if the generated name is invalid.
        update();
    }

    /** The new name's errors show under the choices and keep OK disabled. */
    private void update() {
        nameText.setEnabled(action == CopyAction.CREATE_NEW_TARGET);
        modeCombo.setEnabled(action == CopyAction.APPEND);
        // Only a new collection's name is checked; the other actions have no errors, so OK stays
        // enabled for them.
        List<String> errors = action == CopyAction.CREATE_NEW_TARGET ? PromptUtils.validateCollectionName(nameText.getText())
            : List.of();
        errorLabel.setText(String.join("\n", errors));
        // Re-lays out the area so the label grows to show several error lines.
        errorLabel.getParent().layout();
        Button ok = getButton(IDialogConstants.OK_ID);
        // getButton returns null before the button bar exists.
        if (ok != null) {
            ok.setEnabled(errors.isEmpty());
        }
    }

    @Override
    protected void okPressed() {
        // The widgets are read here because super.okPressed closes the dialog and disposes them.
        // The name and insertion mode are stored whichever action was chosen.
        newCollectionName = nameText.getText();
        insertionMode = APPEND_MODES.get(modeCombo.getSelectionIndex());
        markAsSync = indexesButton.getSelection();
        // False when the box was never shown.
        applyToAll = applyToAllButton != null && applyToAllButton.getSelection();
        super.okPressed();
    }

    public CopyAction getAction() {
        return action;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public String getNewCollectionName() {
        return newCollectionName;
    }

    /** The "Copy indexes" choice. */
    public boolean isMarkAsSync() {
        return markAsSync;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }
}
