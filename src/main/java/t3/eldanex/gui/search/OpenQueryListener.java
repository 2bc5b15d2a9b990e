/*
 * Passes a selection on to the panel's openFile, which lets the user pick a query file and pastes
 * its contents into the query fields.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenQueryListener extends SelectionAdapter {
	final SearchPanel owner;

	OpenQueryListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openFile();
	}
}
