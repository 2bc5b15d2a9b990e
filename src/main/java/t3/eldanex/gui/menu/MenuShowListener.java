/*
 * Each time a menu is shown, enables or disables two given menu items together, depending on
 * whether the owner currently has a selected query item.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import org.eclipse.swt.widgets.MenuItem;

class MenuShowListener extends MenuAdapter {
	final AggregationMenu owner;
	final MenuItem enableFirst;
	final MenuItem enableSecond;

	MenuShowListener(AggregationMenu owner,
					 MenuItem first_item,  MenuItem second_item) {
		this.owner = owner;
		this.enableFirst = first_item;
		this.enableSecond = second_item;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The state is recomputed on every show, so the two items follow selection changes made
		// between openings of the menu.
		QueryItem item = owner.getSelectedItem();
		enableFirst.setEnabled(item != null);
		enableSecond.setEnabled(item != null);
	}
}
