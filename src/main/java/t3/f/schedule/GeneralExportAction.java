package t3.f.schedule;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Listener;

/**
 * An extra tool item of a job tool bar; the no-argument form is a separator.
 */
public class GeneralExportAction {

    final String text;
    final Image image;
    final Listener listener;

    public GeneralExportAction() {
        this(null, null, null);
    }

    public GeneralExportAction(String text, Image image, Listener listener) {
        this.text = text;
        this.image = image;
        this.listener = listener;
    }

    /**
     * Only a missing listener marks a separator, so an item with text but no listener is still
     * shown as a separator.
     */
    boolean isSeparator() {
        return listener == null;
    }
}
