package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Another tab of the export tab was chosen: Edit and Remove follow it. */
class TabSelectionListener extends SelectionAdapter {
	private final ExportTab tab;
	
	TabSelectionListener(ExportTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Edit and Remove depend on the selected tab, so they are recomputed on each change.
		tab.updateToolItems();
	}
}
