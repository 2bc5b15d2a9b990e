/*
 * Turns SWT widget selections into calls on a MaskingPanel, passing none of the event details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionTrigger extends SelectionAdapter {
	final MaskingPanel panel;

	SelectionTrigger(MaskingPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Default selection, such as a double-click or Enter, still goes to SelectionAdapter's
		// empty handler.
		panel.handleSelection();
	}
}
