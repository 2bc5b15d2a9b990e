/*
 * Empties the options dialog's file name field when its button is chosen.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Clear all": empties the file name. */
class ClearPlaceholdersListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	ClearPlaceholdersListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// setText fires the field's modify listeners, just as a typed edit would.
		dialog.fileNameField.setText("");
	}
}
