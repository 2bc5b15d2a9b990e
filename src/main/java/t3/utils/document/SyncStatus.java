package t3.utils.document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Where a compared document exists. The two constants are the blank rows shown on the side that
 * lacks the document.
 */
public enum SyncStatus {
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY_SOURCE_SIDE;

    /** The background of such a row. */
    public Color getSyncColour() {
        // Both constants share one system colour, taken from the default display.
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }
}
