package t3.utils.export;

import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import t3.utils.export.target.ExportTarget;

/**
 * A unit's target that is the system clipboard: the written text replaces its content.
 */
public class ClipboardTarget extends ExportTarget {

    /**
     * Not serialized; when it is null, the default display is used.
     */
    private transient Display display;

    private ClipboardTarget(Display display) {
        // There is no data location, because the clipboard itself is where the text goes.
        super((DataLocation) null);
        this.display = display;
    }

    public static ClipboardTarget create(Display display) {
        return new ClipboardTarget(display);
    }

    /**
     * Puts the text on the clipboard, on the display's thread.
     */
    public void setContents(String text) {
        Display target = display != null ? display : Display.getDefault();
        // syncExec blocks until the clipboard is set, so this may be called from any thread while
        // SWT touches the clipboard on the display's own thread.
        target.syncExec(() -> {
            Clipboard clipboard = new Clipboard(target);
            try {
                clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            } finally {
                clipboard.dispose();
            }
        });
    }

    /**
     * The text goes to the clipboard when the writer is closed.
     */
    @Override
    public Writer openWriter(Charset charset) {
        return new StringWriter() {
            @Override
            public void close() {
                // Closing publishes everything written, and each close sets the clipboard again; a
                // writer never closed leaves it unchanged.
                setContents(toString());
            }
        };
    }

    @Override
    public String getName() {
        return "Clipboard";
    }
}
