package t3.utils.actions;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;

/** Labels a menu or tool item for an action and, on menu items, sets its shortcut. */
public final class ActionBinder {

    private ActionBinder() {
    }

    public static void bind(final Item item, final String text, final ActionId action) {
        final String shortcut = action.getAcceleratorText();
        if (item instanceof MenuItem) {
            // Menu items show the shortcut after a tab, as in "Open\tCtrl+O". Tool items get the
            // plain text and no accelerator.
            item.setText(shortcut.isEmpty() ? text : text + "\t" + shortcut);
            ((MenuItem) item).setAccelerator(action.getAccelerator());
        } else {
            item.setText(text);
        }
    }
}
