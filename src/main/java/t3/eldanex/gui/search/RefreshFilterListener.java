/*
 * Runs the default selection handling and then refreshes the owning search tab each time its
 * widget is selected.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshFilterListener extends SelectionAdapter {
	final ValueSearchTab owner;

	RefreshFilterListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.refresh();
	}
}
