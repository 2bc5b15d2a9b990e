/*
 * Lays out one row of a job tab in a three-column grid. The tab's action tool bar stretches across
 * the width, the job tool bar sits at the right end, and a reasons label stays hidden until
 * setActive greys the job buttons while the dialog reports run errors. The job buttons call run,
 * runSelected and save on the shared JobDialog. Listeners added through setOnUpdate or
 * addLayoutChangeListener run only after setButtonsVisible has laid the row out again.
 */
package t3.f.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * The tool bar of a job tab: the tab's own actions on the left; on the right the job buttons,
 * "Run" (run now) and "Save task" (keep for later), through the tab's {@link JobDialog}.
 */
public class JobDialogHook extends Composite {

    private final ToolBar actionBar;
    private final ToolBar jobBar;
    private final Label reasons;
    private final JobDialog<?> dialog;
    /**
     * Holds only the push items for actions, in order, so indexes here skip separators.
     */
    private final List<ToolItem> actionItems = new ArrayList<>();
    /**
     * One list serves both setOnUpdate and addLayoutChangeListener; each listener runs on every
     * setButtonsVisible call, in the order added.
     */
    private final List<Runnable> updateListeners = new ArrayList<>();

    public JobDialogHook(Composite parent, int style, JobDialog<?> dialog) {
        this(parent, style, dialog, "Run", null, Collections.emptyList());
    }

    public JobDialogHook(Composite parent, int style, JobDialog<?> dialog, List<GeneralExportAction> actions) {
        this(parent, style, dialog, "Run", null, actions);
    }

    public JobDialogHook(Composite parent, int style, JobDialog<?> dialog, String runText, String runSelectedText,
            List<GeneralExportAction> actions) {
        super(parent, style);
        this.dialog = dialog;
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        // GridData is set only under a GridLayout parent, because SWT expects layout data that
        // matches the parent's layout class.
        if (parent.getLayout() instanceof GridLayout) {
            setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        actionBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        actionBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A separator gets a tool item but no entry in actionItems, and the loop moves on before
        // reading its text, image or listener.
        for (GeneralExportAction action : actions) {
            if (action.isSeparator()) {
                new ToolItem(actionBar, SWT.SEPARATOR);
                continue;
            }
            ToolItem item = new ToolItem(actionBar, SWT.PUSH);
            item.setText(action.text);
            item.setImage(action.image);
            item.addListener(SWT.Selection, action.listener);
            actionItems.add(item);
        }
        jobBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        jobBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        item(runText, IconKey.Run).addListener(SWT.Selection, e -> dialog.run());
        // The run-selection button needs both a label and dialog.canRunSelected(); otherwise the
        // bar holds only Run and Save task.
        if (runSelectedText != null && dialog.canRunSelected()) {
            item(runSelectedText, IconKey.RunSelection).addListener(SWT.Selection, e -> dialog.runSelected());
        }
        item("Save task", IconKey.Save).addListener(SWT.Selection, e -> dialog.save());
        reasons = new Label(this, SWT.NONE);
        reasons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        ((GridData) reasons.getLayoutData()).exclude = true;
        reasons.setVisible(false);
    }

    private ToolItem item(String text, IconKey icon) {
        ToolItem item = new ToolItem(jobBar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconRegistry.getImage(icon));
        return item;
    }

    /**
     * The tab's own action at the index, separators not counted.
     */
    public ToolItem getToolItem(int index) {
        // Example: actions [Copy, separator, Paste] give actionItems [Copy, Paste], so index 1 is
        // Paste; an index past the end throws IndexOutOfBoundsException.
        return actionItems.get(index);
    }

    /** Greys the job buttons or not; greyed, what keeps the job from running is shown beside them. */
    public void setActive(boolean active) {
        // Every item on the job bar, Save task included, takes the same enabled state.
        for (ToolItem item : jobBar.getItems()) {
            item.setEnabled(active);
        }
        // Errors are read only when greying, and the supplier's result is cast to a List; a null
        // result also leaves the label empty.
        List<?> errors = active || dialog.runErrors == null ? null : (List<?>) dialog.runErrors.get();
        // Each error goes through String.valueOf and the parts are joined with "; ", so ["No
        // source", "No target"] shows "No source; No target".
        reasons.setText(errors == null ? "" : errors.stream().map(String::valueOf).collect(Collectors.joining("; ")));
        ((GridData) reasons.getLayoutData()).exclude = reasons.getText().isEmpty();
        reasons.setVisible(!reasons.getText().isEmpty());
        layout(true);
    }

    public void setButtonsVisible(boolean visible) {
        jobBar.setVisible(visible);
        ((GridData) jobBar.getLayoutData()).exclude = !visible;
        layout(true);
        updateListeners.forEach(Runnable::run);
    }

    public void setOnUpdate(Runnable listener) {
        updateListeners.add(listener);
    }

    public void addLayoutChangeListener(Runnable listener) {
        updateListeners.add(listener);
    }
}
