/*
 * On each selection of its widget, runs the default SelectionAdapter handling and then asks the
 * owning search tab to refresh.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTabListener extends SelectionAdapter {
	final ValueSearchTab owner;

	RefreshTabListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.refresh();
	}
}
