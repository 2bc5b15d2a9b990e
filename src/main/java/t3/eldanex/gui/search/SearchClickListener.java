/*
 * Opens the currently selected document through the owner's openSelectedDocument each time its
 * widget is selected.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchClickListener extends SelectionAdapter {
	final ValueSearchTab owner;

	SearchClickListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openSelectedDocument();
	}
}
