/*
 * Starts a search when Return or keypad Enter is pressed in the tab's search field, but only if
 * that field holds some text.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	final ValueSearchTab owner;

	EnterKeyListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (owner.searchText.getText().isEmpty()) return;
		if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
			// Clearing doit stops the key from being processed any further, so the Enter press
			// does not also reach the field.
			e.doit = false;
			owner.startSearch();
		}
	}
}
