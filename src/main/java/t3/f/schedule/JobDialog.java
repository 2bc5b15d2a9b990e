package t3.f.schedule;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.TaskDocument;

/**
 * The job side of an import, export or migration tab: runs the tab's job now, or keeps it for
 * later as a saved task built by the tab. Built by {@link JobDialogBuilder}; shown through
 * {@link JobDialogHook}.
 *
 * @param <T> the saved task the tab builds
 */
public class JobDialog<T> {

    String taskName;
    String title;
    Shell shell;
    BooleanSupplier validator;
    Supplier<?> saveErrors;
    Supplier<?> runErrors;
    Supplier<?> selectedErrors;
    BiFunction<String, Boolean, T> factory;
    Function<String, T> copyBuilder;
    Consumer<T> onSave;
    Runnable onRun;
    Runnable onRunSelected;
    BooleanSupplier dirtyCheck;
    BooleanSupplier saveConfirm;
    BooleanSupplier runConfirm;
    BooleanSupplier runSelectedConfirm;

    JobDialog() {
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Same value as getTaskName.
     */
    public String getJobName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    /**
     * Same as setShell.
     */
    public void setParentShell(Shell shell) {
        this.shell = shell;
    }

    public boolean isDirty() {
        // With no dirty check, the job never counts as unsaved.
        return dirtyCheck != null && dirtyCheck.getAsBoolean();
    }

    /**
     * The run-selected action is offered only when a handler for it was given.
     */
    boolean canRunSelected() {
        return onRunSelected != null;
    }

    /**
     * Runs the job now, unless it has errors or the user declines.
     */
    public void run() {
        // Errors are checked first, then the user is asked. A missing handler means nothing runs,
        // even after the user confirms.
        if (check(runErrors) && confirmed(runConfirm) && onRun != null) {
            onRun.run();
        }
    }

    public void runSelected() {
        if (check(selectedErrors) && confirmed(runSelectedConfirm) && onRunSelected != null) {
            onRunSelected.run();
        }
    }

    /**
     * Keeps the job for later under its task name; a task without a name (none or empty, as a new export tab's) asks for one first.
     */
    public boolean save() {
        // A task that already has a name is saved under it without a prompt.
        if (taskName != null && !taskName.isEmpty()) {
            return save(taskName);
        }
        // Blank or all-space names are rejected in the dialog.
        InputDialog dialog = new InputDialog(shell, "Save task", "Task name:", "",
            text -> text.trim().isEmpty() ? "Enter a task name." : null);
        // Cancelling returns false. The name is saved trimmed.
        return dialog.open() == Window.OK && save(dialog.getValue().trim());
    }

    /**
     * Saves the job as the task of the given name: the tab builds it for the task list, the task
     * is written to its file, and the tab is told of the saved task.
     */
    public boolean save(String name) {
        // Errors are checked before the user is asked to confirm.
        if (!check(saveErrors) || !confirmed(saveConfirm)) {
            return false;
        }
        // The second argument is always true here: the task is built for the task list.
        T task = factory.apply(name, true);
        // Only a TaskDocument is written to its file. Other task types count as saved.
        if (task instanceof TaskDocument && !((TaskDocument) task).save()) {
            MessageDialog.openError(shell, "Save task", "The task " + name + " could not be saved.");
            return false;
        }
        // The name is kept only after a successful save, so later saves reuse it without asking
        // again.
        taskName = name;
        if (onSave != null) {
            onSave.accept(task);
        }
        return true;
    }

    /**
     * A copy of the job under a new name (for the selected units only), as the tab builds it.
     */
    public T copy(String name) {
        // Returns null when no copy builder was given.
        return copyBuilder == null ? null : copyBuilder.apply(name);
    }

    /**
     * True when the tab may close: nothing unsaved, or the user discarded or saved it.
     */
    public boolean confirmClose(Shell parent) {
        if (!isDirty()) {
            return true;
        }
        // The tab closes on "Close without saving", or after a save that leaves nothing unsaved.
        // Cancel, or a failed save, keeps it open.
        return new CloseConfirmDialog(parent, this).open() == CloseConfirmDialog.DISCARD || !isDirty();
    }

    public boolean onTabClose(Shell parent) {
        return confirmClose(parent);
    }

    private boolean check(Supplier<?> errors) {
        // The supplier must yield a List; any other type throws ClassCastException.
        List<?> found = errors == null ? null : (List<?>) errors.get();
        if (found == null || found.isEmpty()) {
            // The validator is consulted only when no errors are listed.
            return validator == null || validator.getAsBoolean();
        }
        // Each error goes on its own line with a "- " prefix. For example, two errors a and b show
        // as "- a", then "- b".
        MessageDialog.openWarning(shell, title == null ? "Task" : title,
            found.stream().map(e -> "- " + e).collect(Collectors.joining("\n")));
        return false;
    }

    private static boolean confirmed(BooleanSupplier confirm) {
        // A missing confirmation counts as yes.
        return confirm == null || confirm.getAsBoolean();
    }
}
