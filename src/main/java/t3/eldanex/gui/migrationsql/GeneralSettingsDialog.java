/*
 * A JFace dialog with one check box that decides whether the units' incremental execution is
 * shown, starting from the caller's value. On OK, hiding it while units use incremental execution
 * first asks for confirmation. isSelected gives the accepted value, or the starting value if the
 * dialog was cancelled.
 */
package t3.eldanex.gui.migrationsql;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The migration's general export settings: whether the units' incremental execution is shown.
 * Hiding it while units use it asks first, since hidden, it is turned off for them.
 */
class GeneralSettingsDialog extends Dialog {

    private final boolean unitsIncremental;
    private boolean selected;
    private Button show;

    GeneralSettingsDialog(Shell parent, boolean selected, boolean unitsIncremental) {
        super(parent);
        this.selected = selected;
        this.unitsIncremental = unitsIncremental;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("General export settings");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        show = new Button(area, SWT.CHECK);
        show.setText("Show incremental execution");
        show.setSelection(selected);
        return area;
    }

    @Override
    protected void okPressed() {
        // Only a change from shown to hidden, with incremental units present, asks; answering no
        // returns before super.okPressed, so the dialog stays open and nothing is stored.
        if (selected && !show.getSelection() && unitsIncremental && !MessageDialogs.confirm(getShell(), "Hide Incremental Execution",
                "Some export units use incremental execution. Hiding it disables incremental execution for them.\n\nDo you want to continue?")) {
            return;
        }
        // Stored only once accepted, so Cancel leaves the value that was passed in.
        selected = show.getSelection();
        super.okPressed();
    }

    boolean isSelected() {
        return selected;
    }
}
