/*
 * Static helpers over JFace MessageDialog and MessageDialogWithToggle. Many methods only forward
 * to another, such as showException to showError or askChoice to open, so the behaviour lives in a
 * few of them. The error variants that take a throwable log it with tinylog before showing the
 * box. openWithToggle remembers answers in the "dialogs" preference node and returns a remembered
 * answer without opening anything.
 */
package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.prefs.PreferenceService;

/**
 * The program's message boxes. The int "kind" arguments are the {@link MessageDialog} kinds; methods
 * with buttons return the index of the button pressed (-1 when the box was closed).
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message, Throwable error) {
        // Logged first, since opening the box blocks until the user closes it.
        Logger.error(error, message);
        MessageDialog.openError(shell, title, withCause(message, error));
    }

    public static void showError(Shell shell, String title, Throwable error) {
        // Some throwables carry no message; toString then still gives the class name. Example: an
        // exception with message "x" shows just "x", because withCause sees that its cause equals
        // the message.
        showError(shell, title, error.getMessage() == null ? error.toString() : error.getMessage(), error);
    }

    public static void showException(Shell shell, String title, Throwable error) {
        showError(shell, title, error);
    }

    public static void openError(Shell shell, String title, String message) {
        showError(shell, title, message);
    }

    public static void openError(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, message, error);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void openWarning(Shell shell, String title, String message) {
        showWarning(shell, title, message);
    }

    public static void showInfo(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void showMessage(Shell shell, String title, String message) {
        showInfo(shell, title, message);
    }

    /**
     * A message with the details (a parse error, for instance) below it.
     */
    public static void showDetails(Shell shell, String title, String message, Object details) {
        // With null details the message is shown alone.
        MessageDialog.openWarning(shell, title, details == null ? message : message + "\n\n" + details);
    }

    public static void open(Shell shell, MessageType type, String title, String message) {
        MessageDialog.open(type.kind, shell, title, message, SWT.NONE);
    }

    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        // The null argument is the title image. The box's icon comes from kind, and buttons get
        // ids equal to their index.
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }

    public static int askChoice(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        return open(shell, title, message, kind, buttons, defaultIndex);
    }

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        // The okLabel button is index 0, so only it counts as confirmation. Cancel (1) and closing
        // the box both give false.
        return open(shell, title, message, MessageDialog.CONFIRM,
            new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
    }

    /**
     * Yes, no or cancel: TRUE, FALSE or null.
     */
    public static Boolean askYesNoCancel(Shell shell, String title, String message) {
        int answer = open(shell, title, message, MessageDialog.QUESTION_WITH_CANCEL,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        // Yes is 0 and No is 1. Cancel (2) and closing the box both map to null.
        return answer == 0 ? Boolean.TRUE : answer == 1 ? Boolean.FALSE : null;
    }

    /**
     * A message box whose body the caller builds.
     */
    public static int openCustom(Shell shell, String title, Function<Composite, Control> body, int kind,
            String[] buttons, int defaultIndex) {
        // With a null message the box shows only the area that body builds under the given parent.
        return new MessageDialog(shell, title, null, null, kind, defaultIndex, buttons) {
            @Override
            protected Control createCustomArea(Composite parent) {
                return body.apply(parent);
            }
        }.open();
    }

    /**
     * A question with a "Do not ask again" box. An answer other than cancel given with the box
     * ticked is kept under the key and returned by later calls without asking.
     */
    public static int openWithToggle(Shell shell, String title, String message, int kind, String key, String[] buttons,
            int defaultIndex, int cancelIndex) {
        // -1 means nothing is kept. Any stored value of 0 or more is returned without showing the
        // box.
        int kept = PreferenceService.getInstance().node("dialogs").get(key, -1);
        if (kept >= 0) {
            return kept;
        }
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind, buttons,
            defaultIndex, "Do not ask again", false) {
            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                // Each button is created with its index as its id, so open returns the index of
                // the pressed button, matching the other methods here.
                String[] labels = getButtonLabels();
                Button[] created = new Button[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    created[i] = createButton(parent, i, labels[i], i == getDefaultButtonIndex());
                }
                setButtons(created);
            }
        };
        int answer = dialog.open();
        // Example: with buttons Yes/No/Cancel, cancelIndex 2 and the box ticked, choosing No
        // stores 1, and later calls return 1 unasked. Cancel, or closing the box, stores nothing
        // even when the box is ticked.
        if (dialog.getToggleState() && answer >= 0 && answer != cancelIndex) {
            PreferenceService.getInstance().node("dialogs").put(key, answer);
        }
        return answer;
    }

    private static String withCause(String message, Throwable error) {
        // A null error or a null message means there is no cause to add, and a cause equal to the
        // message is not repeated.
        String cause = error == null ? null : error.getMessage();
        return cause == null || cause.equals(message) ? message : message + "\n\n" + cause;
    }
}
