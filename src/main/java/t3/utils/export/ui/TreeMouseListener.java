package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A double click on a unit opens it for editing. */
class TreeMouseListener extends MouseAdapter {
	private final ExportTab tab;
	
	TreeMouseListener(ExportTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Acts on the current selection, not the clicked point.
		tab.editSelectedUnits();
	}
}
