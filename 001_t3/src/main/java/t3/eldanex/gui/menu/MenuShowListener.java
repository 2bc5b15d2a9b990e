package t3.eldanex.gui.menu;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionItem;

/**
 * Enables both given items only while the owner has a selected query item, so they never act on a
 * null selection.
 */
class MenuShowListener extends MenuAdapter {
	final AggregationMenu owner;
	final ActionItem enableFirst;
	final ActionItem enableSecond;

	MenuShowListener(AggregationMenu owner,
					 ActionItem first_item,  ActionItem second_item) {
		this.owner = owner;
		this.enableFirst = first_item;
		this.enableSecond = second_item;
	}

	@Override
	public void menuShown(MenuEvent e) {
		QueryItem item = owner.getSelectedItem();
		enableFirst.setEnabled(item != null);
		enableSecond.setEnabled(item != null);
	}
}
