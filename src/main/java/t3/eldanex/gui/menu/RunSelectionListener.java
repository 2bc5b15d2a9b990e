/*
 * Runs the owner's currently selected query item through execute when the widget is selected.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
	final AggregationMenu owner;

	RunSelectionListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final QueryItem item = owner.getSelectedItem();
		// With nothing selected, the event is ignored and execute is not called.
		if (item != null) {
			owner.execute(item);
		}
	}
}
