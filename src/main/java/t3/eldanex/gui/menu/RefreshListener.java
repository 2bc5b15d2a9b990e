/*
 * Passes each selection of its widget on to the owning menu's reloadAll method and does nothing
 * else.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
	final AggregationMenu owner;

	RefreshListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.reloadAll();
	}
}
