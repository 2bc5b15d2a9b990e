/*
 * Turns the dialog's incremental-execution display on when its button is chosen.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Show Incremental Execution" was chosen. */
class ShowIncrementalListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	
	ShowIncrementalListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The flag is set on every selection event, with no confirmation and no check of the
		// button's state.
		dialog.showIncrementalExecution = true;
	}
}
