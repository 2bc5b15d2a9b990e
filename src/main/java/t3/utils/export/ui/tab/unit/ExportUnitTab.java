/*
 * Builds the SWT controls for one ExportUnit's source, target and incremental-execution settings
 * and keeps them in step with that unit. create() only constructs the tab, so initialize() must
 * run before refreshTarget, applyOptions or onExecuted, because those use widgets it makes. The
 * unit is the one shared state: the radio buttons and the path field write into it and then run
 * onChange followed by onRefresh, and refreshTarget reads it back into the widgets. A COLLECTION
 * unit gets a read-only target label instead of the file/clipboard choice, and refreshTarget
 * branches on which of the two was built.
 */
package t3.utils.export.ui.tab.unit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.ClipboardTarget;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportSettings;
import t3.utils.export.FileTarget;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.ui.ExportPaths;
import t3.utils.export.ui.IncrementalExecutionPanel;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.PathField;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * The tab of one export unit in the export tab: its source, its target (a file or the
 * clipboard; a collection for an export into a collection) and its incremental execution.
 */
public class ExportUnitTab extends Composite {
    /**
     * The unit this tab edits; every widget edit is written straight into it rather than held in
     * the tab.
     */
    private final ExportUnit model;
    private final Runnable onRefresh;
    private final Runnable onChange;
    private final Predicate<ExportUnit> clipboardAllowed;
    /**
     * Read on each use, not cached, so the default folder and options follow whatever the supplier
     * returns at that moment.
     */
    private final Supplier<ExportSettings> options;
    /**
     * Reaches the incremental panel only through a supplier, so setJob may be called before or
     * after initialize.
     */
    private ExportJob job;
    /**
     * Only one side is built: targetLabel for COLLECTION units, or fileButton, clipboardButton and
     * pathField for all other formats; the other side stays null.
     */
    private Label sourceLabel;
    private Label targetLabel;
    private Button fileButton;
    private Button clipboardButton;
    private PathField pathField;
    private IncrementalExecutionPanel incrementalPanel;

    private ExportUnitTab(Composite parent, ExportUnit model, Runnable onRefresh, Runnable onChange,
            Predicate<ExportUnit> clipboardAllowed, Supplier<ExportSettings> options) {
        super(parent, SWT.NONE);
        this.model = model;
        this.onRefresh = onRefresh;
        this.onChange = onChange;
        this.clipboardAllowed = clipboardAllowed;
        this.options = options;
    }

    /** The unit number and close callback are the export tab's; the tab asks them when it needs. */
    public static ExportUnitTab create(Composite parent, ExportUnit model, Runnable onRefresh, Runnable onChange,
            Predicate<ExportUnit> clipboardAllowed, Supplier<ExportSettings> options, Supplier<Integer> number,
            Consumer<ExportUnitTab> onClose) {
        return new ExportUnitTab(parent, model, onRefresh, onChange, clipboardAllowed, options);
    }

    public void setJob(ExportJob job) {
        this.job = job;
    }

    /** Builds the tab; a unit without a target gets the default file of the job's options. */
    public void initialize() {
        ExportSettings settings = options.get();
        if (model.getTarget() == null) {
            // The default file is resolved from the settings' folder, the unit itself, the
            // replacement for invalid characters and the file-name placeholder.
            model.setTarget(FileTarget.of(Paths.get(ExportPaths.resolveTarget(settings.getDefaultPath(), model, settings.invalidCharReplacement, settings.getDefaultFilePlaceholder()))));
            // Must come after setTarget because it reads the target just set.
            checkFolder();
        }
        // Two columns: a caption on the left and its control on the right in each row.
        setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 8, 8).spacing(-1, 8).numColumns(2).build());
        new Label(this, SWT.NONE).setText("Source:");
        sourceLabel = new Label(this, SWT.WRAP);
        sourceLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        sourceLabel.setText(model.getSource().getDisplayName());
        new Label(this, SWT.NONE).setText("Target:");
        // An export into a collection has no file/clipboard choice; its target is only shown as
        // text.
        if (model.getFormat() == ExportFormat.COLLECTION) {
            targetLabel = new Label(this, SWT.NONE);
            targetLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        } else {
            Composite choice = new Composite(this, SWT.NONE);
            choice.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(2).build());
            fileButton = new Button(choice, SWT.RADIO);
            fileButton.setText("File");
            clipboardButton = new Button(choice, SWT.RADIO);
            clipboardButton.setText("Clipboard");
            // The Clipboard choice can't be picked for a MONGODUMP unit, so it only ever writes to
            // a file.
            clipboardButton.setEnabled(model.getFormat() != ExportFormat.MONGODUMP);
            clipboardButton.addListener(SWT.Selection, (e) -> {
                // SWT radio buttons also fire Selection when they lose the selection, so
                // getSelection keeps only the newly chosen button, and the instanceof test ignores
                // a click on the target already in use.
                if (clipboardButton.getSelection() && !(model.getTarget() instanceof ClipboardTarget)) {
                    // When clipboardAllowed refuses, the target stays a file and the refreshTarget
                    // below puts the File radio back.
                    if (clipboardAllowed.test(model)) {
                        model.setTarget(ClipboardTarget.create(getDisplay()));
                        changed();
                    }
                    refreshTarget();
                }
            });
            fileButton.addListener(SWT.Selection, (e) -> {
                // While the clipboard was chosen the path field kept the last file path, so
                // switching back restores that file as the target.
                if (fileButton.getSelection() && model.getTarget() instanceof ClipboardTarget) {
                    model.setTarget(FileTarget.of(Paths.get(pathField.getPath())));
                    changed();
                    refreshTarget();
                }
            });
            // Empty cell so the path field sits in the right column, under the radio buttons.
            new Label(this, SWT.NONE);
            // Handles a typed or picked path; it does nothing for a clipboard target or for a path
            // equal to the current raw path, so no change is signalled then.
            pathField = new PathField(this, (path) -> {
                if (!(model.getTarget() instanceof ClipboardTarget) && !path.equals(model.getTarget().getRawPath())) {
                    model.getTarget().setPath(path);
                    checkFolder();
                    changed();
                }
            }, () -> {
                // A single collection goes to a file; a database or a dump goes to a folder.
                if (model.getSource().isSimple() && model.getFormat() != ExportFormat.MONGODUMP) {
                    FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                    dialog.setFilterPath(settingsPath());
                    return dialog.open();
                }
                return new DirectoryDialog(getShell()).open();
            }, () -> model.getTarget().getRawPath());
            pathField.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        }
        Composite incremental = new Composite(this, SWT.NONE);
        incremental.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        incremental.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).build());
        // The job goes in as a supplier so the panel sees whatever setJob set, and the panel gets
        // a callback that re-lays the whole tab.
        incrementalPanel = new IncrementalExecutionPanel(incremental, model, onChange, settings.showIncrementalExecution, () -> layout(true, true), () -> {
        }, () -> job);
        incrementalPanel.setVisible(settings.showIncrementalExecution);
        refreshTarget();
    }

    /** A file target is valid while the folder it is written into exists. */
    private void checkFolder() {
        // For example /out/a.json is valid only while /out is a directory, and a bare name like
        // a.json has no parent and is always invalid.
        Path path = model.getTarget().getPath();
        model.getTarget().setValid(path != null && path.getParent() != null && Files.isDirectory(path.getParent()));
    }

    private String settingsPath() {
        return options.get().getDefaultPath();
    }

    /**
     * Each target edit first runs onChange, then onRefresh.
     */
    private void changed() {
        onChange.run();
        onRefresh.run();
    }

    /** Shows the unit's current target. */
    public void refreshTarget() {
        // This branch exists only for COLLECTION units; a null target shows as an empty label.
        if (targetLabel != null) {
            targetLabel.setText(model.getTarget() == null ? "" : model.getTarget().getDescription());
            return;
        }
        // Exactly one radio ends up selected, and the path field is disabled while the clipboard
        // is the target. Its text is only rewritten for file targets, so it keeps the last file
        // path.
        boolean clipboard = model.getTarget() instanceof ClipboardTarget;
        clipboardButton.setSelection(clipboard);
        fileButton.setSelection(!clipboard);
        pathField.setEnabled(!clipboard);
        if (!clipboard) {
            pathField.setPath(model.getTarget().getRawPath());
        }
    }

    /** The export tab changed the unit's target (e.g. moved it off the clipboard). */
    public void updateTarget(ExportUnit unit) {
        refreshTarget();
    }

    /** The tab's options changed: the incremental execution part follows them. */
    public void applyOptions(ExportSettings settings) {
        incrementalPanel.setVisible(settings.showIncrementalExecution);
    }

    /** The unit was handed to a run: its incremental state may have moved on. */
    public void onExecuted() {
        incrementalPanel.refreshMode();
    }

    /** The first paint: the tab is laid out at its real size. */
    public void onFirstPaint() {
        layout(true, true);
    }
}
