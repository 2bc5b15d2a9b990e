/*
 * Flips the owner's advanced-options flag, shows or hides the options to match, and stores the new
 * value in the app settings, saving them at once so the choice persists.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;

class ToggleListener extends SelectionAdapter {
	final ValueSearchTab owner;

	ToggleListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The flag is flipped first so that the view and the settings both get the same new value.
		owner.advancedOptionsVisible = !owner.advancedOptionsVisible;
		owner.setAdvancedOptionsVisible(owner.advancedOptionsVisible);
		AppSettings.get().setAdvancedOptions(owner.advancedOptionsVisible);
		final AppSettings settings = AppSettings.get();
		settings.save();
	}
}
