/*
 * When the database combo is selected, stores its text as the tab's database name, then calls the
 * tab's onDatabaseSelected, updates the tab title and refreshes the tab, in that order.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryChangedListener extends SelectionAdapter {
	final ValueSearchTab owner;

	QueryChangedListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.databaseName = owner.databaseCombo.getText();
		owner.onDatabaseSelected();
		owner.updateTabTitle();
		owner.refresh();
	}
}
