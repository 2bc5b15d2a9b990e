/*
 * Collects a JobDialog's settings through chained calls. The builder creates one JobDialog up
 * front, and each method writes one of its fields and returns the builder. build hands back that
 * same instance. Several method names write the same field, so when two of them are called, the
 * later call wins. Some methods reach more than one field or wrap their argument: errors and its
 * aliases fill both the save and run error suppliers, and the preview methods turn a Supplier into
 * a Runnable.
 */
package t3.f.schedule;

import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

/**
 * Builds a {@link JobDialog}. The tabs name the same settings in several ways; each group of
 * methods below sets one setting.
 *
 * @param <T> the saved task the tab builds
 */
public class JobDialogBuilder<T> {

    /**
     * Created with the builder and written by every setter, so calls made after build() still
     * change the dialog that build() returned.
     */
    private final JobDialog<T> d = new JobDialog<>();

    /**
     * Returns the same instance on every call and checks nothing, so a setting that is never
     * called keeps whatever value JobDialog gives it.
     */
    public JobDialog<T> build() {
        return d;
    }

    // task name
    public JobDialogBuilder<T> withName(String v) { d.taskName = v; return this; }
    /**
     * All five task-name methods write taskName; with name("a") then withTaskName("b"), the dialog
     * ends up with "b".
     */
    public JobDialogBuilder<T> withTaskName(String v) { d.taskName = v; return this; }
    public JobDialogBuilder<T> taskName(String v) { d.taskName = v; return this; }
    public JobDialogBuilder<T> name(String v) { d.taskName = v; return this; }
    public JobDialogBuilder<T> setTaskName(String v) { d.taskName = v; return this; }

    // title of the tab kind
    public JobDialogBuilder<T> withTitle(String v) { d.title = v; return this; }
    /**
     * withSource, identifier, description and source all write title, the same field as withTitle.
     */
    public JobDialogBuilder<T> withSource(String v) { d.title = v; return this; }
    public JobDialogBuilder<T> title(String v) { d.title = v; return this; }
    public JobDialogBuilder<T> identifier(String v) { d.title = v; return this; }
    public JobDialogBuilder<T> description(String v) { d.title = v; return this; }
    public JobDialogBuilder<T> source(String v) { d.title = v; return this; }
    public JobDialogBuilder<T> setTitle(String v) { d.title = v; return this; }

    // shell
    public JobDialogBuilder<T> withShell(Shell v) { d.shell = v; return this; }
    public JobDialogBuilder<T> shell(Shell v) { d.shell = v; return this; }
    public JobDialogBuilder<T> setParent(Shell v) { d.shell = v; return this; }

    // errors that block saving and running
    public JobDialogBuilder<T> errors(Supplier<?> v) { d.saveErrors = v; d.runErrors = v; return this; }
    /**
     * Goes through errors, so one supplier feeds both saveErrors and runErrors; withSaveErrors or
     * withRunErrors called later replaces just one of them.
     */
    public JobDialogBuilder<T> withValidator(Supplier<?> v) { return errors(v); }
    public JobDialogBuilder<T> validator(Supplier<?> v) { return errors(v); }
    public JobDialogBuilder<T> setValidator(Supplier<?> v) { return errors(v); }
    public JobDialogBuilder<T> summaries(Supplier<?> v) { return errors(v); }
    public JobDialogBuilder<T> withSaveErrors(Supplier<?> v) { d.saveErrors = v; return this; }
    public JobDialogBuilder<T> withRunErrors(Supplier<?> v) { d.runErrors = v; return this; }
    /**
     * Writes runErrors, the same field as withRunErrors, while withSelectedDescriptions writes the
     * separate selectedErrors.
     */
    public JobDialogBuilder<T> withAllDescriptions(Supplier<?> v) { d.runErrors = v; return this; }
    public JobDialogBuilder<T> withSelectedDescriptions(Supplier<?> v) { d.selectedErrors = v; return this; }
    /**
     * This BooleanSupplier overload writes validator only, whereas the Supplier<?> withValidator
     * above goes to the two error suppliers.
     */
    public JobDialogBuilder<T> withValidator(BooleanSupplier v) { d.validator = v; return this; }

    // the saved task, built by the tab from (name, saved to the task list)
    public JobDialogBuilder<T> taskFactory(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    /**
     * The factory gets the task name and whether the task is saved to the task list;
     * withSnapshotLoader below writes this same field.
     */
    public JobDialogBuilder<T> withTaskFactory(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    public JobDialogBuilder<T> withJobFactory(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    public JobDialogBuilder<T> jobFactory(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    public JobDialogBuilder<T> setJobFactory(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    public JobDialogBuilder<T> withSnapshotLoader(BiFunction<String, Boolean, T> v) { d.factory = v; return this; }
    /**
     * copyBuilder is a separate field, and its function takes only a name.
     */
    public JobDialogBuilder<T> withCopyBuilder(Function<String, T> v) { d.copyBuilder = v; return this; }

    // told of the saved task
    public JobDialogBuilder<T> onSave(Consumer<T> v) { d.onSave = v; return this; }
    public JobDialogBuilder<T> onSaved(Consumer<T> v) { d.onSave = v; return this; }
    public JobDialogBuilder<T> withOnSave(Consumer<T> v) { d.onSave = v; return this; }
    public JobDialogBuilder<T> setOnSuccess(Consumer<T> v) { d.onSave = v; return this; }

    // runs the job now
    public JobDialogBuilder<T> onRun(Runnable v) { d.onRun = v; return this; }
    public JobDialogBuilder<T> setOnExecute(Runnable v) { d.onRun = v; return this; }
    /**
     * The method reference binds v now, so a null v throws NullPointerException here; when onRun
     * runs, v.get() is called and its result is dropped.
     */
    public JobDialogBuilder<T> withAllPreviews(Supplier<?> v) { d.onRun = v::get; return this; }
    /**
     * Same wrapping as withAllPreviews, but into onRunSelected.
     */
    public JobDialogBuilder<T> withSelectedPreviews(Supplier<?> v) { d.onRunSelected = v::get; return this; }

    // confirmations
    public JobDialogBuilder<T> withSaveConfirmation(BooleanSupplier v) { d.saveConfirm = v; return this; }
    public JobDialogBuilder<T> withRunConfirmation(BooleanSupplier v) { d.runConfirm = v; return this; }
    public JobDialogBuilder<T> withRunAllConfirm(BooleanSupplier v) { d.runConfirm = v; return this; }
    /**
     * runSelectedConfirm is its own field, while withRunAllConfirm writes the same runConfirm as
     * withRunConfirmation.
     */
    public JobDialogBuilder<T> withRunSelectedConfirm(BooleanSupplier v) { d.runSelectedConfirm = v; return this; }

    // unsaved changes
    public JobDialogBuilder<T> dirtyCheck(BooleanSupplier v) { d.dirtyCheck = v; return this; }
    /**
     * All five unsaved-change methods write dirtyCheck.
     */
    public JobDialogBuilder<T> withDirtyCheck(BooleanSupplier v) { d.dirtyCheck = v; return this; }
    public JobDialogBuilder<T> dirtyState(BooleanSupplier v) { d.dirtyCheck = v; return this; }
    public JobDialogBuilder<T> setDirtyCheck(BooleanSupplier v) { d.dirtyCheck = v; return this; }
    public JobDialogBuilder<T> withUnsavedChanges(BooleanSupplier v) { d.dirtyCheck = v; return this; }
}
