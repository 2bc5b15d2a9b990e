/*
 * A resizable dialog shows a MaskingPanel on the unit's field tree, with a single Close button.
 * The panel edits the nodes of the unit's view directly, so closing has nothing to apply or
 * cancel.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;

/**
 * The field masking editor of an import: the masking panel on the unit's field tree. Changes
 * apply to the unit at once; its listeners hear of them.
 */
public class MaskingEditorDialog extends Dialog {

    private final MaskingUnit maskingUnit;
    private MaskingPanel panel;

    public MaskingEditorDialog(Shell parentShell, MaskingUnit maskingUnit) {
        super(parentShell);
        this.maskingUnit = maskingUnit;
        // RESIZE lets the tree grow with the window; the panel's GridData fills the extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Field masking");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The view is null before a sample is read; the panel then shows an empty tree and
        // disables its editor row.
        panel = new MaskingPanel(area, maskingUnit.getMaskedFieldsView());
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button, under OK_ID, so closing by it returns OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(700, 500);
    }

    public MaskingPanel getPanel() {
        return panel;
    }
}
