/*
 * Starts the owner's search on every selection, without the empty-text check that the Enter-key
 * path makes.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSearchListener extends SelectionAdapter {
	final ValueSearchTab owner;

	ExecuteSearchListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startSearch();
	}
}
