/*
 * Pops up a menu directly below a toolbar item when the item is selected, converting the item's
 * position from toolbar coordinates to screen coordinates first.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropDownMenuListener extends SelectionAdapter {
	final ToolItem item;
	final ToolBar bar;
	final Menu menu;
	final AggregationMenu owner;

	DropDownMenuListener(AggregationMenu owner, ToolItem item,
						 ToolBar bar, Menu menu) {
		this.owner = owner;
		this.item = item;
		this.bar = bar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Rectangle rect = item.getBounds();
		// The anchor is the item's bottom-left corner; for example, bounds (10, 0, 24, 22) give
		// the point (10, 22), so the menu opens just under the item.
		Point pt = new Point(rect.x, rect.y + rect.height);
		// Item bounds are relative to the toolbar, but Menu.setLocation expects display
		// coordinates, so without this conversion the menu would open at the wrong place.
		pt = bar.toDisplay(pt);
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);
	}

}
