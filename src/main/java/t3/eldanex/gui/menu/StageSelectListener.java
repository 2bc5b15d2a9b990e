/*
 * Switches the owner to the stages tab level, refreshes the stages, activates the stage picked in
 * the stage list, then updates the items and refreshes the view.
 */
package t3.eldanex.gui.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;

class StageSelectListener extends SelectionAdapter {
	final AggregationMenu owner;

	StageSelectListener(AggregationMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.tabLevel = TabLevel.STAGES;

		owner.refreshStages();
		int n = owner.stageList.getSelectionIndex();
		// List index n activates stages.get(n - 1). For example, index 1 activates the first
		// stage, while index 0, -1 (no selection) or an index past the end activates nothing.
		if (n >= 1 && n <= owner.stages.size()) {
			owner.stages.get(n - 1).activate();
		}
		owner.updateItems();
		owner.refresh();
	}
}
