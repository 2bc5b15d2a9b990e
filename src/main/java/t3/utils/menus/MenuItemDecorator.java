package t3.utils.menus;

import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds a decoration, such as a connection's marker, to a menu item's text.
 */
public final class MenuItemDecorator {

    private MenuItemDecorator() {
    }

    public static void decorate(MenuItem item, String decoration) {
        // Appends to the current text, so each call adds one more decoration.
        item.setText(item.getText() + "  " + decoration);
    }

}
