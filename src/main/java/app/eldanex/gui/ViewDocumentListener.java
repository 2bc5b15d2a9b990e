/*
 * Handles the view-document button. It resets the tab's search and selection and sets the focus
 * target to the top-level tab, then opens the viewer only when exactly one document is selected;
 * otherwise it shows an info dialog.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocumentMenu;
import t3.utils.gui.TabLevel;
import t3.utils.gui.dialogs.MessageDialogs;

class ViewDocumentListener extends SelectionAdapter {
	final ViewTab viewTab;

	ViewDocumentListener(ViewTab viewTab) {
		this.viewTab = viewTab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		viewTab.resetView();
		viewTab.focusTarget = TabLevel.TOP_LEVEL_TAB;
		DocumentMenu viewTab = this.viewTab.getDocumentMenu();

		// Single document required
		if(!viewTab.hasSingleSelection()) {
			MessageDialogs.showInfo(this.viewTab.getShell(), "View", "Please select the specific document to view.");
			return;
		}

		this.viewTab.viewDocument();
	}
}
