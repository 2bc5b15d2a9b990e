/*
 * Handles the masking toolbar button: it shows an error unless the tab has a source connection and
 * a non-empty source collection name, and otherwise opens the tab's field masking editor.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class MaskingEditorListener extends SelectionAdapter {

	final CollectionImportTab tab;

	MaskingEditorListener(CollectionImportTab tab){
		super();
		this.tab=tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {

		if (tab.sourceConnection == null || tab.sourceCollection.equals("")) {
			MessageDialogs.showError(tab.getShell(),"Collection Import - Data Masking", "Please select a source collection first");
			return;
		}

		tab.openMaskingEditor();
	}

}
