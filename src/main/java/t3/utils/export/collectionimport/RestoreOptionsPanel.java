/*
 * Base tab for mongorestore imports that holds three ordered groups of options, the target
 * connection and the unsaved state. Subclasses call addRestoreOptions to register options, then
 * createBsonOptionsSection to build their checkboxes and preselect those named in the first
 * selected source's saved arguments. Each selection change reruns refreshOptionStates, which
 * enables an option only when its isAvailable allows, and then markDirty. getMainArgs,
 * getCollectionArgs and getBsonArgs turn selected options into command arguments. attachTextField
 * must run before the first markDirty, which reads the tab it stores.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.ApplicableAction;
import app.eldanex.gui.CollectionSelector;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobHost;
import t3.utils.ExecutableTool;
import t3.utils.CloseGuard;
import t3.utils.CommandArgument;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionListener;
import t3.utils.export.ExportHelper;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.gui.GuiOption;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;

/**
 * Base class for import tabs based on mongorestore.
 *
 */
public abstract class RestoreOptionsPanel extends TabItemBase implements JobHost, CloseGuard, SelectionListener {

    protected String importLabel;
    /**
     * When null, every RestoreOption and RestoreValueOption reports itself unavailable, so
     * refreshOptionStates disables them all; otherwise it decides per argument name.
     */
    protected ExecutableTool optionFilter;
    /**
     * Hook whose active state updateValidation sets from validateTarget.
     */
    protected JobDialogHook contextHelp;
    /**
     * Set by the first markDirty while not locked; canClose asks for confirmation only while it is
     * true.
     */
    protected boolean dirty;
    /**
     * Tab whose text gains a trailing asterisk when the panel first becomes dirty; set by
     * attachTextField.
     */
    protected TabContainer targetText;
    protected JobDialog dialogHost;
    protected CollectionSelector targetChooser;
    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows insertion order:
     * controls, arguments and saved names come out in the order the add methods ran. Keys are
     * argument names, so a second option with the same name replaces the first in the map.
     */
    protected final HashMap<String, GuiOption> mainOptions = new LinkedHashMap<>();
    protected final HashMap<String, GuiOption> collectionOptions = new LinkedHashMap<>();
    // options that are required by the import logic to behave correctly in specific cases
    protected RestoreOption restoreUsersOption = null;
    /**
     * Also stored in bsonOptions; OplogLimitOption and RestoreUsersOption read its selection to
     * decide their own availability.
     */
    protected RestoreOption oplogReplayOption = null;
    /**
     * Stored in bsonOptions; its validator checks the limit text.
     */
    protected RestoreValueOption oplogLimitOption = null;
    protected final HashMap<String, GuiOption> bsonOptions = new LinkedHashMap<>();
    /**
     * Package-private so TargetInfoProvider2 can read it; null while no target is chosen.
     */
    Connection targetConnection;
    /**
     * Any callback from the watched connection drops it as target; the listener is attached and
     * detached together with the target.
     */
    private final ConnectionListener connectionListener = connection -> clearTargetConnection();
    /**
     * Created in buildTargetGroup and passed to every chooser refresh, including those in
     * setTargetConnection and clearTargetConnection.
     */
    private ExportHelper targetInfo;
    /**
     * While true, markDirty neither sets dirty nor adds the asterisk, but it still reruns
     * validation.
     */
    protected boolean locked = false;

    protected RestoreOptionsPanel(Composite parent, Connection targetConnection) {
        super(parent, SWT.NONE, targetConnection);
    }

    // Destination
    protected final void buildTargetGroup(Composite parent) {
        Composite destGroup = new Composite(parent, SWT.NONE);
        destGroup.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        destGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        Label destText = new Label(destGroup, SWT.NONE);
        destText.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        destText.setText("Target connection");
        destText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        // Must exist before the refresh at the end of this method and before any later
        // setTargetConnection.
        targetInfo = new TargetInfoProvider2(this);
        // The chooser gets three callbacks: a label supplier, an action that opens a connect
        // dialog, and a handler for a list of tree nodes.
        targetChooser = new CollectionSelector(destGroup, ApplicableAction.CHANGE_TARGET,
                () -> targetConnection == null ? "Select target connection" : targetConnection.getConnectionEntry().getName(),
                () -> {
                    // A null result leaves the current target unchanged.
                    Connection connection = AppContext.getInstance().getConnectionManager().connect(false);
                    if (connection != null) {
                        setTargetConnection(connection);
                    }
                },
                (Consumer<List>) l -> {
                    // Only a list with exactly one element is used; empty or longer lists are
                    // ignored without a message.
                    if (l.size() != 1) return;
                    TreeNode n = (TreeNode) l.get(0);
                    // A single node that is not a ConnectionNode is rejected with an error dialog
                    // instead.
                    if (n instanceof ConnectionNode) {
                        setTargetConnection(n.getConnection());
                    } else {
                        MessageDialogs.showError(getShell(), "Invalid Import Target", "Selected target must be a connection node");
                    }
                });
        // Fills the chooser label from targetInfo; with no target it shows the missing-target
        // message.
        UiUtils.runIfNotDisposed(targetChooser, () -> targetChooser.refresh(targetInfo));
    }

    protected void setTargetConnection(Connection targetConnection) {
        // Unsubscribing before the field is replaced detaches the listener from the old
        // connection; in the reverse order it would stay there, and an event on the old connection
        // would clear the new target.
        unsubscribeTargetConnection();
        this.targetConnection = targetConnection;
        // Also hands the connection to the base tab.
        setConnection(targetConnection);
        subscribeTargetConnection();
        UiUtils.runIfNotDisposed(targetChooser, () -> targetChooser.refresh(targetInfo));
        // A change of target counts as an unsaved edit and reruns validation.
        markDirty();
    }

    /**
     * Called from connectionListener; it clears only this panel's field, leaves the base tab's
     * connection as it was and does not mark the tab dirty.
     */
    private void clearTargetConnection() {
        unsubscribeTargetConnection();
        targetConnection = null;
        UiUtils.runIfNotDisposed(targetChooser, () -> targetChooser.refresh(targetInfo));
    }

    private void subscribeTargetConnection() {
        if (targetConnection != null && connectionListener != null) {
            targetConnection.addListener(connectionListener);
        }
    }

    private void unsubscribeTargetConnection() {
        if (targetConnection != null && connectionListener != null) {
            targetConnection.removeListener(connectionListener);
        }
    }

    void attachTextField(TabContainer field) {
        // dialogHost must already be set, since its parent shell is taken from the field's control
        // here.
        dialogHost.setParentShell(field.getControl().getShell());
        // markDirty reads this field, so option listeners must not fire before it is set.
        targetText = field;
    }

    /**
     * Returns null when no target is selected; validateTarget passes that straight to the
     * registry lookup.
     */
    protected final UUID getTargetId() {
        return targetConnection == null ? null : targetConnection.getId();
    }

    // common options
    protected void addRestoreOptions() {
        // main set of mongorestore options
        addMainOption(new RestoreOption(this, "--drop", "Drop collection before import",
                "Before restoring the collections from the dumped backup, drops the collections " +
                "from the target database. --drop does not drop collections that are not in the " +
                "backup.\n\n" +
                "When the restore includes the admin database, mongorestore with --drop removes " +
                "all user credentials and replaces them with the users defined in the dump file. " +
                "Therefore, in systems with authorization enabled, mongorestore must be able to " +
                "authenticate to an existing user and to a user defined in the dump file. If " +
                "mongorestore can’t authenticate to a user defined in the dump file, the restoration " +
                "process will fail, leaving an empty database.\n", false));

        // Registration order here is the order of the main checkboxes and of their arguments in
        // getMainArgs.
        addMainOption(new RestoreOption(this, "--keepIndexVersion", "Don't update index version",
                "Prevents mongorestore from upgrading the index to the latest version during the restoration " +
                        "process.", false));

        addMainOption(new RestoreOption(this, "--noIndexRestore", "Don't restore indexes",
                "Prevents mongorestore from restoring and building indexes as specified in the " +
                        "corresponding mongodump output", false));

        addMainOption(new RestoreOption(this, "--noOptionsRestore", "Don't restore collection options",
                "Prevents mongorestore from setting the collection options, such as those specified " +
                        "by the collMod database command, on restored collections.\n", false));

        addMainOption(new RestoreOption(this, "--maintainInsertionOrder", "Preserve order of documents during restoration",
                "If specified, mongorestore inserts the documents in the order of their appearance in " +
                        "the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));

        addMainOption(new RestoreOption(this, "--stopOnError", "Stop restoring if an error is encountered on insert",
                "Forces mongorestore to halt the restore when it encounters an error.", false));

        addMainOption(new RestoreOption(this, "--bypassDocumentValidation", "Bypass document validation during the operation",
                "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation " +
                        "during the operation. This lets you insert documents that do not meet the validation " +
                        "requirements.", false));

        // collection specific options
        addCollectionOption(restoreUsersOption = new RestoreUsersOption(this, "--restoreDbUsersAndRoles",
                "Restore user and role definitions for selected databases",
                "Restore user and role definitions for all fully selected databases if the dump was created " +
                        "with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false));

        // bson specific options
        oplogReplayOption = new OplogReplayOption(this, "--oplogReplay",
                "Replay oplog for point-in-time restore",
                "After restoring the database dump, replays the oplog entries from the oplog.bson file " +
                        "located in the top level of the dump directory. This will restore the database to " +
                        "the point-in-time backup captured with the mongodump --oplog command.\n\n" +
                        "This option is incompatible with --restoreDbUsersAndRoles.", false);
        // OplogLimitOption reads oplogReplayOption in isAvailable, so oplogReplayOption is
        // assigned first, as above.
        oplogLimitOption = new OplogLimitOption(this, "--oplogLimit",
                "Only include oplog entries before the provided Timestamp",
                "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to " +
                        "<timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where " +
                        "<seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of " +
                        "operations in the oplog that occurred in the specified second.\n\nYou must use " +
                        "--oplogLimit in conjunction with the --oplogReplay option.", false);
        // Returns the message for the first rule the text breaks. Worked: "1500:3" splits into
        // [1500, 3] and passes every check; "0" fails the seconds rule; "1:2:3" gives three parts
        // and fails the form rule.
        oplogLimitOption.setValidator(value -> {
            String trimmed = value.trim();
            // String.split drops trailing empty strings, so "1500:" would split into just ["1500"]
            // and pass; this check rejects it before the split.
            if (trimmed.endsWith(":")) {   // can't handle...
                return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
            // ":5" splits into ["", "5"]; the empty part throws NumberFormatException below and
            // yields the form message.
            List<String> parts = Arrays.asList(trimmed.trim().split(":"));
            try {
                // Integer.valueOf also rejects values beyond int range, such as "3000000000",
                // which end in the catch as a form error; negative numbers parse and are stopped
                // by the greater-than-zero checks.
                List intParts = (List) parts.stream()
                        .map(Integer::valueOf).collect(Collectors.toList());
                if (intParts.isEmpty() || intParts.size() > 2) {
                    return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
                }
                if ((int)intParts.get(0) <= 0) {
                    return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
                }
                if (intParts.size() > 1 && (int)intParts.get(1) <= 0) {
                    return "--oplogLimit: <ordinal> must be greater than 0";
                }
            }  catch (NumberFormatException e) {
                return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
            return "";
        });
        // Each edit of the limit text reruns updateValidation.
        ModifyListener oplogLimitModifyListener = e -> updateValidation();
        oplogLimitOption.addModifyListener(oplogLimitModifyListener);
        // Both oplog options join bsonOptions only after the validator and modify listener are
        // attached.
        addBsonOption(oplogReplayOption);
        addBsonOption(oplogLimitOption);
    }

    protected void addMainOption(GuiOption option) {
        // An option with an argument name already present replaces the earlier entry in the map.
        mainOptions.put(option.getArgName(), option);
        // Main, collection and BSON options each get a listener of the same behaviour: rerun
        // enablement, then mark the tab dirty.
        option.addSelectionListener(new MainOptionListener(this));
    }

    protected void addCollectionOption(GuiOption option) {
        collectionOptions.put(option.getArgName(), option);
        option.addSelectionListener(new CollectionOptionListener(this));
    }

    protected void addBsonOption(GuiOption option) {
        bsonOptions.put(option.getArgName(), option);
        option.addSelectionListener(new BsonOptionListener(this));
    }

    protected void refreshOptionStates() {
        // Rerun after every selection so that dependencies follow: selecting --oplogReplay
        // disables --restoreDbUsersAndRoles and lets --oplogLimit be enabled if its other
        // conditions hold; clearing it reverses both.
        allOptions().forEach(o -> o.setEnabled(o.isAvailable()));
    }

    // implemented by subclasses
    protected abstract boolean supportsUsersRestore();
    protected abstract boolean supportsOplogReplay();
    protected abstract boolean isGzipCompressed();

    /**
     * Order is main, then collection, then BSON options, each in insertion order.
     */
    protected Stream<GuiOption> allOptions() {
        return Stream.of(mainOptions.values(), collectionOptions.values(), bsonOptions.values())
                .flatMap(Collection::stream);
    }

    protected List getMainArgs() {
        // Collected into an ArrayList so that --gzip can be appended below; only selected options
        // become arguments.
        List args = (List) mainOptions.values().stream()
                .filter(GuiOption::isSelected)
                .map(GuiOption::toArg)
                .collect(Collectors.toCollection(ArrayList::new));
        // --gzip comes from the subclass's isGzipCompressed, not from a checkbox, and is always
        // the last argument.
        if (isGzipCompressed()) {
            args.add(new CommandArgument("--gzip"));
        }
        return args;
    }

    protected List getCollectionArgs() {
        return (List) collectionOptions.values().stream()
                .filter(GuiOption::isSelected)
                .map(GuiOption::toArg)
                .collect(Collectors.toList());
    }

    protected List getBsonArgs() {
        return (List) bsonOptions.values().stream()
                .filter(GuiOption::isSelected)
                .map(GuiOption::toArg)
                .collect(Collectors.toList());
    }

    protected final Composite createBsonOptionsSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.create().spacing(0, 5).build());
        Label bsonText = new Label(section, SWT.NONE);
        bsonText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        bsonText.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        bsonText.setText("BSON options");

        // Keyed by argument name, so if the saved arguments repeat a name only the last one is
        // kept.
        Map remaining = new HashMap<>();
        // Only the first selected source's saved arguments seed the checkboxes; with no source
        // every option starts unselected.
        ArchiveImportUnit exportOptions = getExportOptions();
        if (exportOptions != null) {
            for (CommandArgument arg : exportOptions.getOptions().getArguments()) {
                remaining.put(arg.getName(), arg);
            }
        }
        // Each option's controls are created and it is selected exactly when its name was saved;
        // removing it leaves only names no option claimed. Example: saved --drop, --db and --foo
        // selects --drop, discards --db below and reports --foo.
        allOptions().forEach((o) -> {
            o.createControls(section, false);
            o.setSelected(remaining.remove(o.getArgName()) != null);
        });
        // Buttons exist only after createControls, so names can be set only from here on.
        registerWidgetNames();
        // discard these ones
        remaining.remove("--db");
        remaining.remove("--collection");
        remaining.remove("--gzip");
        remaining.remove("--archive");
        // Anything still left was saved but matches no registered option; each is listed on its
        // own line, followed by its value when it has one.
        if (!remaining.isEmpty()) {
            // warn the user that the configured mongorestore doesn't support these options
            StringBuilder builder = new StringBuilder();
            builder.append("The following previously selected options are not supported by the mongorestore that is ");
            builder.append("currently configured for Studio 3T. They will not be part of the import when it is run:\n");
            for (CommandArgument arg : (Collection<CommandArgument>) remaining.values()) {
                builder.append('\n');
                builder.append(arg.getName());
                if (arg.hasValue()) {
                    builder.append(" ");
                    builder.append(arg.getValue());
                }
            }
            // The warning runs later on the UI thread, after the section is built; the tab or
            // shell may be gone by then, hence the disposal check.
            getDisplay().asyncExec(() -> {
                if (!isDisposed() && !getShell().isDisposed()) {
                    MessageDialogs.showWarning(getShell(), "Unsupported Options", builder.toString());
                }
            });
        }
        return section;
    }

    /**
     * Outside change notifications count as unsaved edits.
     */
    public void onChanged() {
        markDirty();
    }

    protected void markDirty() {
        // A disposed tab returns at once, so validation is not rerun either.
        if (targetText.isDisposed()) {
            return;
        }
        // Only the first call while unlocked sets dirty and adds the asterisk; the endsWith check
        // avoids a double asterisk when the text already ends with one.
        if (!dirty && !locked) {
            dirty = true;
            String prevText = targetText.getText();
            if (!prevText.endsWith("*")) {
                targetText.setText(prevText + "*");
            }
        }
        // Runs on every call, also when already dirty or locked.
        updateValidation();
    }

    abstract public List getSelectedSources();

    public ArchiveImportUnit getExportOptions() {
        // Subclasses must put an ArchiveImportUnit first in this list, as only that element is
        // used and it is cast below.
        List sources = getSelectedSources();
        // No selected source yields null, which TargetInfoProvider2 turns into an empty
        // description and createBsonOptionsSection treats as no saved arguments.
        if (sources.isEmpty()) {
            return null;
        }
        return (ArchiveImportUnit) sources.get(0);
    }

    protected List validateTarget() {
        // A new list each call; it holds at most one message, added when the registry has no entry
        // for the target id.
        List errors = new ArrayList<>();
        if (AppContext.getInstance().getConnectionManager().getRegistry().getEntry(getTargetId()) == null) {
            errors.add("The target connection set for this import operation is no longer " +
                    "saved in the connection manager. Please select a valid MongoDB target connection.");
        }
        return errors;
    }

    /**
     * The job buttons are enabled only while the import has no validation errors.
     */
    protected void updateValidation() {
        // A hook not yet set or already disposed is skipped; otherwise it is active exactly when
        // validateTarget finds no errors.
        if (contextHelp != null && !contextHelp.isDisposed()) {
            contextHelp.setActive(validateTarget().isEmpty());
        }
    }

    /**
     * Puts the names of the selected options into the tab's saved state.
     */
    protected void writeOptionState(Map<String, Object> state) {
        // Stored under "selectedOptions" as argument names, in allOptions order.
        state.put("selectedOptions", allOptions().filter(GuiOption::isSelected).map(GuiOption::getArgName)
                .collect(Collectors.toList()));
    }

    @Override
    public boolean canClose() {
        // Only a dirty tab asks for confirmation; it is revealed first so the user can see which
        // tab is closing.
        if (dirty) {
            UiUtils.reveal(this);
            int response = new CloseConfirmDialog(getShell(), dialogHost).open();
            // Response 0 closes; any other response closes only if dirty was cleared while the
            // dialog was open.
            if (response == 0) {
                return true;
            }
            return !dirty;
        }
        return true;
    }

    @Override
    public boolean confirmClose(boolean commit) {
        // The commit flag has no effect; the result is that of canClose.
        return canClose();
    }

    private void registerWidgetNames() {
        // Each button is first named by its argument name.
        mainOptions.forEach((n, o) -> setWidgetName(o.getButton(), n));
        collectionOptions.forEach((n, o) -> setWidgetName(o.getButton(), n));
        bsonOptions.forEach((n, o) -> setWidgetName(o.getButton(), n));
        // These two buttons also appear in the maps above, so these later calls give them their
        // fixed names; addRestoreOptions must have run, or these fields are null.
        setWidgetName(restoreUsersOption.getButton(), "restoreDbUsersAndRolesBtn");
        setWidgetName(oplogReplayOption.getButton(), "oplogReplayButton");
    }

    protected void syncSelections() {
        // Copies each button's state back into its option object, map by map.
        mainOptions.forEach((n, o) -> o.setSelected(o.getButton().getSelection()));
        collectionOptions.forEach((n, o) -> o.setSelected(o.getButton().getSelection()));
        bsonOptions.forEach((n, o) -> o.setSelected(o.getButton().getSelection()));
        // Needs addRestoreOptions to have run; these two options also sit in the maps, so their
        // state is read here a second time.
        restoreUsersOption.setSelected(restoreUsersOption.getButton().getSelection());
        oplogReplayOption.setSelected(oplogReplayOption.getButton().getSelection());
    }
}
