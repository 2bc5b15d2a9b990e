/*
 * Passes a selection on to the panel's copyQuery, which checks the query for invalid parts and
 * copies it to the clipboard.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {
	final SearchPanel owner;

	CopyQueryListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyQuery();
	}
}
