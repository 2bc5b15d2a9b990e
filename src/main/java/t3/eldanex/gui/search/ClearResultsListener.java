/*
 * On selection, runs the default SelectionAdapter handling and then calls the owning search tab's
 * onCollectionSelected handler.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearResultsListener extends SelectionAdapter {
	final ValueSearchTab owner;

	ClearResultsListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.onCollectionSelected();
	}
}
