/*
 * On selection, calls the owner's cancelSearch and does nothing else.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
	final ValueSearchTab owner;

	ReloadListener (ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.cancelSearch();
	}
}
