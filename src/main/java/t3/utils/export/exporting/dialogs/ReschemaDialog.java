/*
 * Shows one text field for a target collection name. The field is prefilled from the given
 * ReschemaOptions and enabled only when those options say the target is shown. On OK the stripped
 * text goes to the options' validator. A non-null message is shown in the title area and keeps the
 * dialog open; otherwise the name is written back to the options before the dialog closes.
 * createDialogArea must run before buttonPressed, since it creates the text field that OK reads.
 */
package t3.utils.export.exporting.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.reschema.units.ReschemaOptions;

/**
 * Asks for a reschema unit's target collection; OK (0) only with a name the options' validator takes.
 */
public class ReschemaDialog extends TitleAreaDialog {

    private final ReschemaOptions options;
    private Text target;

    public ReschemaDialog(final Shell parentShell, final ReschemaOptions options) {
        super(parentShell);
        this.options = options;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        setTitle(options.getTitle());
        setMessage(options.isEditing() ? "Change the collection the unit writes." : "The collection the new unit writes.");
        final Composite body = new Composite(area, SWT.NONE);
        body.setLayout(new GridLayout(2, false));
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(body, SWT.NONE).setText("Target collection:");
        target = new Text(body, SWT.BORDER);
        final String current = options.getTargetCollection();
        // SWT's Text.setText rejects null, so a missing current collection is shown as an empty
        // field.
        target.setText(current != null ? current : "");
        target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        target.setEnabled(options.isShowTarget());
        return area;
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // Validation sees the same stripped text that is then stored, so " orders " is checked
            // and saved as "orders".
            final String error = options.getValidator().validate(target.getText().strip());
            if (error != null) {
                setErrorMessage(error);
                // Returning before super.buttonPressed keeps the dialog open with the error shown;
                // buttons other than OK skip validation entirely.
                return;
            }
            options.setTargetCollection(target.getText().strip());
        }
        super.buttonPressed(buttonId);
    }
}
