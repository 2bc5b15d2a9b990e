package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * "Hide Incremental Execution" was chosen. When units of the tab use incremental execution, the
 * user is asked first, since hiding turns it off for them; declining keeps it shown.
 */
class HideIncrementalListener extends SelectionAdapter {
	private final ExportOptionsDialog dialog;
	private final Button hideButton;
	private final Button showButton;
	
	HideIncrementalListener(ExportOptionsDialog dialog, Button hideButton, Button showButton) {
		this.dialog = dialog;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio buttons also fire on deselection. Only a switch from shown to hidden is handled
		// here.
		if (!hideButton.getSelection() || !dialog.showIncrementalExecution) {
			return;
		}
		// Without defaultAllowed, hiding goes ahead with no question.
		if (dialog.defaultAllowed && !MessageDialogs.confirm(dialog.getShell(), "Hide Incremental Execution", "Some export units use incremental execution. Hiding it disables incremental execution for them.\n\nDo you want to continue?")) {
			// Declining restores the radio pair by hand, because the flag is left unchanged.
			hideButton.setSelection(false);
			showButton.setSelection(true);
			return;
		}
		dialog.showIncrementalExecution = false;
	}
}
