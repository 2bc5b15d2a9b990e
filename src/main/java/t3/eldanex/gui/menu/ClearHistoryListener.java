/*
 * Handles a menu selection by setting the owner's tab level to the top-level tab and then, only if
 * the user confirms a dialog, clearing the shared static aggregation history.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;
import t3.utils.gui.dialogs.MessageDialogs;

class ClearHistoryListener extends SelectionAdapter {
	final AggregationMenu owner;

	ClearHistoryListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab level is set before the dialog opens, so it changes even when the user declines.
		owner.tabLevel = TabLevel.TOP_LEVEL_TAB;

		if (MessageDialogs.confirm(owner.getShell(),
				"Are you sure?",
				"Do you really want to clear all of your aggregation history?")) {
			AggregationMenu.HISTORY.clear();
		}
	}
}
