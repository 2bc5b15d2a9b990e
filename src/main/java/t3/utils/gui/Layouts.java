package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Short forms for common layouts.
 */
public final class Layouts {

    private Layouts() {
    }

    /**
     * A grid of the given number of columns of unequal width.
     */
    public static GridLayout gridLayout(int columns) {
        return new GridLayout(columns, false);
    }

    /**
     * Same as gridLayout.
     */
    public static GridLayout columns(int columns) {
        return gridLayout(columns);
    }
}
