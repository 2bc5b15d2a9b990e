package t3.utils.export.ui;

import java.util.function.Consumer;

/** The target folder was edited: OK and "Set as default" follow its validity. */
class PathChangedListener implements Consumer<String> {
	private final ExportOptionsDialog dialog;
	
	PathChangedListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void accept(String path) {
		// The path is not used here. updateButtons reads the dialog's state itself.
		dialog.updateButtons();
	}
}
