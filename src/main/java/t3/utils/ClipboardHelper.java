package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /**
     * The text on the clipboard, or null. Must run on the UI thread.
     */
    public static String getText() {
        // Display.getCurrent is null off the UI thread, hence the thread rule.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            // Null when the clipboard holds no text.
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            // The Clipboard holds a native resource, so it is disposed even when reading fails.
            clipboard.dispose();
        }
    }

    /**
     * Must run on the UI thread.
     */
    public static void copyText(String text) {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }
}
