package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderNames;

/** Appends the placeholder of the date to the file name. */
class InsertDateListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	InsertDateListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.fileNameField.setText(dialog.fileNameField.getText() + PlaceholderNames.DATE);
		dialog.moveCaretToEnd();
	}
}
