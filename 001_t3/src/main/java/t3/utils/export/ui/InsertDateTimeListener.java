package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderNames;

/** Appends the placeholder of the date and time to the file name. */
class InsertDateTimeListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	InsertDateTimeListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.fileNameField.setText(dialog.fileNameField.getText() + PlaceholderNames.DATETIME);
		dialog.moveCaretToEnd();
	}
}
