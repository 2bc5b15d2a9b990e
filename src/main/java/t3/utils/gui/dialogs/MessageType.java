package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The kind of a message box, as {@link MessageDialogs#open(org.eclipse.swt.widgets.Shell, MessageType, String, String)} shows it.
 */
public enum MessageType {
    /**
     * Only the error kind is mapped; other kinds go through the int-kind methods.
     */
    ERROR(MessageDialog.ERROR);

    /**
     * The MessageDialog kind constant passed on to MessageDialog.open.
     */
    final int kind;

    MessageType(int kind) {
        this.kind = kind;
    }
}
