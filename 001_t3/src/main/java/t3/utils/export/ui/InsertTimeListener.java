package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderNames;

/** Appends the placeholder of the time to the file name. */
class InsertTimeListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	InsertTimeListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.fileNameField.setText(dialog.fileNameField.getText() + PlaceholderNames.TIME);
		dialog.moveCaretToEnd();
	}
}
