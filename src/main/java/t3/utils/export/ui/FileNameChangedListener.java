package t3.utils.export.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * A valid file name becomes the placeholder of new units; an invalid one blocks OK and "Set as
 * default" and shows the rules as the field's tool tip.
 */
class FileNameChangedListener implements ModifyListener {
	private final ExportOptionsDialog dialog;
	
	FileNameChangedListener(ExportOptionsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		String name = dialog.fileNameField.getText();
		// Validity also gates "Set as default" and OK, through allowDefaultUpdate and
		// updateButtons.
		dialog.allowDefaultUpdate = dialog.isValidFileName(name);
		if (dialog.allowDefaultUpdate) {
			// An invalid name leaves the last valid placeholder unchanged.
			dialog.defaultFilePlaceholder = name;
		}
		// A null tool tip removes the rules once the name is valid again.
		dialog.fileNameField.setToolTipText(dialog.allowDefaultUpdate ? null : dialog.pathRuleMessage);
		dialog.updateButtons();
	}
}
