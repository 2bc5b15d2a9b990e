/*
 * Opens the placeholder menu directly below the tool item that was chosen, placing it in display
 * coordinates.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/** Opens the placeholder menu below its tool item. */
class PlaceholderMenuListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	private final ToolItem item;
	private final Menu menu;
	
	PlaceholderMenuListener(ExportOptionsDialog dialog, ToolItem item, Menu menu) {
		this.dialog = dialog;
		this.item = item;
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Rectangle bounds = item.getBounds();
		// Item bounds are relative to the toolbar. The item's bottom-left corner, for example (40,
		// 0+24), is converted with the toolbar's toDisplay into the screen point the menu needs.
		Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}
}
