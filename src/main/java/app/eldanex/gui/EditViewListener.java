/*
 * When selected, it sets the owning ViewTab's focus target to the top-level tab, then asks the
 * tab's controller to open the edit view for that tab's connection, database and view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;

class EditViewListener extends SelectionAdapter {
	final ViewTab viewTab;

	EditViewListener(ViewTab viewTab) {
		this.viewTab = viewTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		viewTab.focusTarget = TabLevel.TOP_LEVEL_TAB;
		viewTab.getController().openEditView(viewTab.getConnection(), viewTab.databaseName, viewTab.viewInfo);
	}
}
