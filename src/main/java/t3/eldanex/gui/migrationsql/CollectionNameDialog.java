/*
 * A JFace dialog with an editable drop-down that lists the given names, so the user can pick one
 * or type a new one. Pressing OK stores the trimmed text. Callers read getCollectionName after the
 * dialog closes, and get null when the text was blank or the dialog was cancelled.
 */
package t3.eldanex.gui.migrationsql;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a unit's name: one of the given names or a new one typed in.
 */
class CollectionNameDialog extends Dialog {

    private final List<?> names;
    private Combo combo;
    private String collectionName;

    CollectionNameDialog(Shell parent, List<?> names) {
        super(parent);
        this.names = names;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Unit name");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Name:");
        combo = new Combo(area, SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // String.valueOf lets elements of any type be listed by their text.
        names.forEach(name -> combo.add(String.valueOf(name)));
        return area;
    }

    @Override
    protected void okPressed() {
        // A blank entry becomes null, the same as a cancel, which never sets the field; for
        // example, " sales " becomes "sales".
        collectionName = combo.getText().isBlank() ? null : combo.getText().trim();
        super.okPressed();
    }

    String getCollectionName() {
        return collectionName;
    }
}
