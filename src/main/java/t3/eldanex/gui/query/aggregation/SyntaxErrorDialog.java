/*
 * Shows an error message dialog with only an OK button. Beneath the message, the text with the
 * error appears in a read-only, wrapped, scrolling box that fills the dialog's spare space.
 */
package t3.eldanex.gui.query.aggregation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Tells of a syntax error and shows the text that has it.
 */
public class SyntaxErrorDialog extends MessageDialog {

	private final String text;

	public SyntaxErrorDialog(Shell shell, String title, String message, String text) {
		// No title image, the ERROR kind, and the one button, OK, as the default at index 0.
		super(shell, title, null, message, MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL);
		this.text = text;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Text area = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		area.setText(text);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return area;
	}
}
