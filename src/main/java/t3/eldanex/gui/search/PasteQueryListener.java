/*
 * Reads the clipboard's text and hands it to the panel's pasteQuery, which fills the query fields
 * or shows a syntax error dialog.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardHelper;

class PasteQueryListener extends SelectionAdapter {
	final SearchPanel owner;

	PasteQueryListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final String text = ClipboardHelper.getText();
		owner.pasteQuery(text);
	}
}
