/*
 * Shows a yes/no question before a job is run or scheduled and returns true only when the user
 * answers yes; the public methods all share ask and differ only in the word for what is run.
 */
package t3.f.schedule;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to confirm running or scheduling a job of a number of units.
 */
public final class JobExecutionConfirm {

    private JobExecutionConfirm() {
    }

    public static boolean confirm(Shell shell, int unitCount, JobExecutionKind kind) {
        return ask(shell, unitCount, kind, "task");
    }

    public static boolean confirmExecution(Shell shell, int unitCount, JobExecutionKind kind) {
        return confirm(shell, unitCount, kind);
    }

    public static boolean confirmArchiveImport(Shell shell, int unitCount, JobExecutionKind kind) {
        return ask(shell, unitCount, kind, "archive import");
    }

    public static boolean confirmMigrationToSql(Shell shell, int unitCount, JobExecutionKind kind) {
        return ask(shell, unitCount, kind, "migration to SQL");
    }

    public static boolean confirmMigrationFromSql(Shell shell, int unitCount, JobExecutionKind kind) {
        return ask(shell, unitCount, kind, "migration from SQL");
    }

    /**
     * Example: 1, JOB_EXECUTION, "task" gives "You are about to run the task with 1 unit."
     * followed by the question; any other count, 0 included, says "units".
     */
    static String message(int unitCount, JobExecutionKind kind, String what) {
        return "You are about to " + kind.verb + " the " + what + " with " + unitCount
            + (unitCount == 1 ? " unit" : " units") + ".\n\nDo you want to continue?";
    }

    private static boolean ask(Shell shell, int unitCount, JobExecutionKind kind, String what) {
        // The title joins the kind's title and the subject, as in "Schedule archive import".
        return MessageDialog.openQuestion(shell, kind.title + " " + what, message(unitCount, kind, what));
    }
}
