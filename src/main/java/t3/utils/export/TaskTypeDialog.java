/*
 * A JFace dialog that lists the offered import kinds as radio buttons, each followed by its
 * description label. The iteration order of the given set fixes the display order. The first kind
 * is preselected when the dialog area is built. Radio listeners keep selection current, and
 * callers read it through getSelection after OK.
 */
package t3.utils.export;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.tasks.ExportTaskType;

/**
 * Asks which kind of import to open: one choice per offered kind, the first chosen at start. OK
 * (result 0) keeps the choice.
 */
public class TaskTypeDialog extends Dialog {

    private final Set<ExportTaskType> types;

    /**
     * Stays null until createDialogArea runs, and also stays null when the set is empty.
     */
    private ExportTaskType selection;

    public TaskTypeDialog(Shell parent, Set<ExportTaskType> types) {
        super(parent);
        this.types = types;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns per row: the radio button, then its description, which takes up the spare
        // width.
        area.setLayout(new GridLayout(2, false));
        for (ExportTaskType type : types) {
            Button choice = new Button(area, SWT.RADIO);
            choice.setText(type.getTitle());
            choice.addListener(SWT.Selection, e -> {
                // SWT sends Selection to the button being unchecked as well, so only the button
                // that is now checked updates the choice.
                if (choice.getSelection()) {
                    selection = type;
                }
            });
            // Only the first kind in iteration order reaches this branch, which makes it the
            // default.
            if (selection == null) {
                selection = type;
                choice.setSelection(true);
            }
            Label description = new Label(area, SWT.NONE);
            description.setText(type.getDescription());
            description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        return area;
    }

    /** The chosen kind. */
    public ExportTaskType getSelection() {
        return selection;
    }
}
