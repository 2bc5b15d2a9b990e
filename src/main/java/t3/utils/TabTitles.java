package t3.utils;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Item;

import t3.utils.settings.AppSettings;

/**
 * Titles of tabs that show a collection or view: the name, prefixed with the database when the
 * setting "showDbInCollectionTabs" is on; the tool tip names all.
 */
public final class TabTitles {

    private TabTitles() {
    }

    /**
     * @param source what the object is based on (a view's source collection), or null
     */
    public static void setTitle(Item item, TabType type, String database, String name, String source) {
        // For example, database "shop" and name "orders" give "shop.orders" with the setting on,
        // else "orders".
        item.setText(AppSettings.getInstance().showDbInCollectionTabs() ? database + "." + name : name);
        // Only CTabItem takes a tool tip here; other items get only the text.
        if (item instanceof CTabItem) {
            ((CTabItem) item).setToolTipText(type.getLabel() + " " + database + "." + name
                    + (source == null ? "" : " (on: " + source + ")"));
        }
    }
}
