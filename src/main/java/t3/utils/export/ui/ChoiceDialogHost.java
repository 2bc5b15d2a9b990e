package t3.utils.export.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/** A question of the export tab with its own buttons; open() returns the chosen button's index. */
class ChoiceDialogHost extends MessageDialog {
	
	ChoiceDialogHost(ExportTab tab, Shell shell, String title, Image image, String message, int kind, String[] buttons, int defaultIndex) {
		// The tab is not kept. kind is a MessageDialog kind, and defaultIndex is an index into
		// buttons.
		super(shell, title, image, message, kind, buttons, defaultIndex);
	}
}
