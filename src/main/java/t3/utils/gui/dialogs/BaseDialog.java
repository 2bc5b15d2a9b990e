package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's dialogs: a JFace dialog with a title, centred over its parent, and a hook
 * that fills the controls once they exist.
 */
public abstract class BaseDialog extends Dialog {

    private final boolean resizable;
    private String dialogTitle;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, true);
    }

    protected BaseDialog(Shell parentShell, boolean resizable) {
        super(parentShell);
        this.resizable = resizable;
    }

    protected void setDialogTitle(String title) {
        dialogTitle = title;
        // Before the shell exists the title is only stored; configureShell applies it when the
        // shell is made.
        if (getShell() != null) {
            getShell().setText(title);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (dialogTitle != null) {
            newShell.setText(dialogTitle);
        }
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // Runs after super.createContents, so both the dialog area and the buttons exist.
        initializeContent();
        return contents;
    }

    /**
     * Runs once the dialog area and buttons exist.
     */
    protected void initializeContent() {
    }

    /**
     * Centres the shell over the parent shell, or over the display when there is none.
     */
    protected void centerShell() {
        Shell shell = getShell();
        // E.g. a parent at x 100 and 1000 wide with a dialog 400 wide puts the dialog at x 400.
        Rectangle area = getParentShell() != null ? getParentShell().getBounds() : shell.getDisplay().getPrimaryMonitor().getBounds();
        Rectangle bounds = shell.getBounds();
        shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
    }
}
