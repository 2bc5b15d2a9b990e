/*
 * Keeps a snapshot of clipboard text as an import source; the text is read once and is never null.
 */
package t3.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Text taken from the clipboard to import.
 */
public class ClipboardSource implements DataLocation {

    private final String text;

    public ClipboardSource(String text) {
        // Null, as from a clipboard that holds no text, becomes an empty string.
        this.text = text == null ? "" : text;
    }

    public static ClipboardSource fromClipboard(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            return new ClipboardSource((String) clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            // The clipboard holds a native handle, so it is disposed even if reading throws.
            clipboard.dispose();
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }
}
