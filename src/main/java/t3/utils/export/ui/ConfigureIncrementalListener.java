package t3.utils.export.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Configure incremental execution": asks for the field whose value orders the unit's documents.
 * A field turns incremental execution on for the unit, an empty one turns it off.
 */
class ConfigureIncrementalListener extends SelectionAdapter {
	private final IncrementalExecutionPanel panel;
	private final Composite parent;
	
	ConfigureIncrementalListener(IncrementalExecutionPanel panel, Composite parent, boolean show) {
		this.panel = panel;
		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The input is prefilled with the current field only while incremental execution is
		// active; otherwise it opens empty.
		String field = panel.unitModel.isActive() && panel.unitModel.getDisplayName() != null ? panel.unitModel.getDisplayName() : "";
		InputDialog dialog = new InputDialog(parent.getShell(), "Incremental execution", "Field whose value orders the documents (empty: incremental execution off):", field, null);
		if (dialog.open() != Window.OK) {
			return;
		}
		// The value is trimmed, so input of only spaces counts as empty and turns incremental
		// execution off.
		field = dialog.getValue().trim();
		panel.unitModel.setDisplayName(field);
		panel.unitModel.setActive(!field.isEmpty());
		// This runs after both values are set, so the refresh sees the new state.
		panel.onRefresh.run();
		panel.refreshStatus();
	}
}
