package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.Connection;

/**
 * Lets the user pick collections of a database.
 */
public class CollectionPickerDialog extends Dialog {

    private final Connection connection;
    private final String database;
    private final String title;
    private final String message;
    private final boolean multiple;
    private org.eclipse.swt.widgets.List list;
    private List<String> selected = new ArrayList<>();

    public CollectionPickerDialog(Shell parent, Connection connection, String database, String title, String message,
            boolean multiple) {
        super(parent);
        this.connection = connection;
        this.database = database;
        this.title = title;
        this.message = message;
        this.multiple = multiple;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText(message);
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | (multiple ? SWT.MULTI : SWT.SINGLE));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        data.widthHint = 320;
        list.setLayoutData(data);
        connection.getCollectionNames(database, false).forEach(list::add);
        return area;
    }

    @Override
    protected void okPressed() {
        selected = Arrays.asList(list.getSelection());
        super.okPressed();
    }

    public List<String> getSelectedCollections() {
        return selected;
    }
}
