/*
 * Works in one of two modes, chosen by whether a side was given. Without a side it lists the
 * collection names of one database in a list box, and OK stores the names the user selected. With
 * a side it shows a database combo and a collection combo, refilling the collections whenever the
 * database changes. OK then builds a new PickerResult from the same connection id and the two
 * combo texts. setMultiSelect and allowCreate only take effect if called before the dialog opens,
 * because the dialog area reads them when it is built.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.events.DataSide;
import t3.eldanex.gui.datamasking.datamaskinggui.events.PickerResult;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Lets the user pick collections of a database; or, given a side, one database and collection of
 * a connection as the source or the target of a transfer.
 */
public class CollectionPickerDialog extends Dialog {

    private final Connection connection;
    private final String database;
    private final String title;
    private final String message;
    private boolean multiple;
    private org.eclipse.swt.widgets.List list;
    /**
     * Stays empty until OK is pressed in list mode. Cancel, and side mode, leave it empty.
     */
    private List<String> selected = new ArrayList<>();
    private DataSide side;
    /**
     * In side mode this holds the initial result until OK replaces it, so after Cancel getResult
     * returns the initial one.
     */
    private PickerResult result;
    private boolean allowCreate = true;
    private Combo databaseCombo;
    private Combo collectionCombo;

    public CollectionPickerDialog(Shell parent, Connection connection, String database, String title, String message,
            boolean multiple) {
        super(parent);
        this.connection = connection;
        this.database = database;
        this.title = title;
        this.message = message;
        this.multiple = multiple;
    }

    /**
     * Picks one collection of the connection that the initial result names; a target may be a new
     * collection unless {@link #allowCreate(boolean)} says no.
     */
    public CollectionPickerDialog(Shell parent, DataSide side, PickerResult initial) {
        // The connection is looked up by the initial result's id. The title embeds the side's
        // string form.
        this(parent, ConnectionManager.getInstance().getConnection(initial.getConnectionId()), initial.getDatabase(),
            "Select the " + side + " collection", "Database and collection:", false);
        this.side = side;
        this.result = initial;
    }

    public CollectionPickerDialog setMultiSelect(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public CollectionPickerDialog allowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
        return this;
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
        if (side != null) {
            databaseCombo = new Combo(area, SWT.READ_ONLY);
            connection.getDatabaseNames().forEach(databaseCombo::add);
            // Only a target with creation allowed gets an editable combo, so the user can type a
            // collection name that does not exist yet.
            collectionCombo = new Combo(area, side == DataSide.TARGET && allowCreate ? SWT.DROP_DOWN : SWT.READ_ONLY);
            databaseCombo.addListener(SWT.Selection, e -> {
                collectionCombo.removeAll();
                connection.loadCollectionNames(databaseCombo.getText(), false, null, false).forEach(collectionCombo::add);
            });
            // A database not in the combo gives indexOf -1, which select ignores, leaving nothing
            // selected.
            databaseCombo.select(database == null ? -1 : databaseCombo.indexOf(database));
            if (database != null) {
                // Programmatic select sends no Selection event, so the listener is fired by hand
                // to load the collections of the preselected database.
                databaseCombo.notifyListeners(SWT.Selection, new Event());
            }
            // This runs after the collections are loaded, because a read-only combo only shows a
            // text that matches one of its items.
            collectionCombo.setText(result.getCollection() == null ? "" : result.getCollection());
            return area;
        }
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | (multiple ? SWT.MULTI : SWT.SINGLE));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        data.widthHint = 320;
        list.setLayoutData(data);
        // List mode never offers a database choice; the names come from the database given to the
        // constructor.
        connection.loadCollectionNames(database, false, null, false).forEach(list::add);
        return area;
    }

    @Override
    protected void okPressed() {
        if (side != null) {
            result = PickerResult.of(result.getConnectionId(), databaseCombo.getText(), collectionCombo.getText());
        } else {
            // The selected names come back in list order. The list is fixed-size.
            selected = Arrays.asList(list.getSelection());
        }
        super.okPressed();
    }

    public List<String> getSelectedCollections() {
        return selected;
    }

    /** The picked database and collection (side pickers only). */
    public PickerResult getResult() {
        return result;
    }
}
