/*
 * Passes each selection of its widget on to the owning menu's showOptions method and does nothing
 * else.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionListener extends SelectionAdapter {
	final AggregationMenu owner;

	OptionListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showOptions();
	}
}
