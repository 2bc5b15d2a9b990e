package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Set as default": the dialog's values become the defaults of new export tabs. */
class SetDefaultListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	SetDefaultListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Saves the dialog's values as they stand at the click.
		dialog.saveToPreferences();
	}
}
