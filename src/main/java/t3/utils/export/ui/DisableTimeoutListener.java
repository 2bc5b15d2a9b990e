package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Keeps the cursor timeout option in step with its check box. */
class DisableTimeoutListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	DisableTimeoutListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The field is updated on every click, so buildSettings and saveToPreferences always get
		// the current box state.
		dialog.disableCursorTimeout = dialog.disableTimeoutCheck.getSelection();
	}
}
