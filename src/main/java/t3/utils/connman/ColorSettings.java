package t3.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.Colors;

/**
 * The colour a connection's tabs are marked with; every database, collection and view of it gets the same one.
 */
public class ColorSettings {

    private RGB color;

    public void setColor(RGB color) {
        this.color = color;
    }

    /** The colour of a collection or view (group "$Views") of a database; null when the connection has none. */
    public Color getColorFor(String database, String group, String name) {
        // The database, group and name are not used: every tab of the connection gets the same
        // colour.
        return color == null ? null : Colors.getColor(color);
    }
}
