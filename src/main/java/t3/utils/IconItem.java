/*
 * Holds, in final fields, an SWT image and two strings that TwoLineLabelProvider paints as an
 * icon, a primary line and a secondary line beneath it; the painter skips a null image and does
 * not shift the text for it.
 */
package t3.utils;

import org.eclipse.swt.graphics.Image;

public class IconItem {

    private final Image icon;
    private final String primaryText;
    private final String secondaryText;

    public IconItem(Image icon, String primaryText, String secondaryText) {
        this.icon = icon;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }
}
