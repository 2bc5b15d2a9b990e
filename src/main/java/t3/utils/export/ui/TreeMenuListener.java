/*
 * Rebuilds the unit tree's context menu each time it opens. It adds Edit and Remove items that act
 * on the tab's selected units and are enabled only when something is selected.
 */
package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The unit tree's context menu: edit or remove the selected units. */
class TreeMenuListener extends MenuAdapter {
	private final ExportTab tab;
	private final Menu menu;
	
	TreeMenuListener(ExportTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent e) {
		// Old items are disposed first, so items do not pile up over repeated openings.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		// Enabled state is computed once when the menu opens, and an empty selection greys out
		// both items.
		boolean selected = !tab.treeViewer.getStructuredSelection().isEmpty();
		MenuItem edit = new MenuItem(menu, SWT.PUSH);
		edit.setText("Edit unit");
		edit.setEnabled(selected);
		edit.addListener(SWT.Selection, (event) -> tab.editSelectedUnits());
		MenuItem remove = new MenuItem(menu, SWT.PUSH);
		remove.setText("Remove unit");
		remove.setEnabled(selected);
		remove.addListener(SWT.Selection, (event) -> tab.removeSelectedUnits());
	}
}
