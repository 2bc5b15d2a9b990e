/*
 * Appends its fixed placeholder text to the end of the file name field, whatever the caret
 * position, and then moves the caret to the end.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Appends a placeholder (PlaceholderNames) to the file name. */
class InsertPlaceholderListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	private final String placeholder;
	
	InsertPlaceholderListener(ExportOptionsDialog dialog, String placeholder) {
		this.dialog = dialog;
		this.placeholder = placeholder;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.fileNameField.setText(dialog.fileNameField.getText() + placeholder);
		// The caret is moved after setText so that further typing continues after the inserted
		// placeholder.
		dialog.moveCaretToEnd();
	}
}
