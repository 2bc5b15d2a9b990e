/*
 * Shows the saved connections of a ConnectionStore in a single-selection table, with a button
 * column beside it for New, Edit and Delete, and a Connect button that closes the dialog. New and
 * Edit open a ConnectionEditDialog on the same store; Delete removes the entry through the store.
 * After each change the table's input is set again from the store, because getConnections hands
 * out a copy of the list rather than the live one. The connection chosen with Connect (or a
 * double-click) is kept in a field so callers can read it after open() returns.
 */
package t3.utils.connman;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.store.ConnectionStore;

/**
 * The connection manager: the saved connections, with New, Edit and Delete, and Connect for the
 * selected one.
 */
public class ConnectionManagerDialog extends Dialog {

    /**
     * Source of the table's rows and the target of deletions; the edit dialog is given the same
     * store to save into.
     */
    private final ConnectionStore store;
    private TableViewer viewer;
    /**
     * Set only in okPressed, so it stays null when the dialog is cancelled or closed.
     */
    private ConnectionEntry selected;

    public ConnectionManagerDialog(Shell parent, ConnectionStore store) {
        super(parent);
        this.store = store;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connection Manager");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns: the table on the left, the button column on the right.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(area);
        // SWT.SINGLE means the first element of the selection is the whole selection, which
        // getSelection relies on.
        viewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).hint(400, 250).applyTo(viewer.getTable());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ConnectionEntry) element).getDisplayName(true);
            }
        });
        // The store returns a copy of its list, so this table never sees later changes unless
        // setInput is called again.
        viewer.setInput(store.getConnections());
        // A double-click acts like Connect, taking the clicked row as the result.
        viewer.addDoubleClickListener(e -> okPressed());
        Composite buttons = new Composite(area, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(buttons);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttons);
        // A new, empty entry goes to the edit dialog; whether it is stored is decided there.
        button(buttons, "New...", () -> edit(new ConnectionEntry()));
        button(buttons, "Edit...", () -> {
            if (getSelection() != null) {
                edit(getSelection());
            }
        });
        button(buttons, "Delete", () -> {
            // Deletes only when a row is selected and the user confirms.
            if (getSelection() != null && MessageDialog.openConfirm(getShell(), "Delete", "Delete " + getSelection().getName() + "?")) {
                try {
                    store.remove(getSelection().getId());
                } catch (IOException e) {
                    // The error is shown, but the list below is still reloaded from the store.
                    MessageDialog.openError(getShell(), "Delete", e.getMessage());
                }
                viewer.setInput(store.getConnections());
            }
        });
        return area;
    }

    private void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        GridDataFactory.fillDefaults().applyTo(button);
        button.addListener(SWT.Selection, e -> action.run());
    }

    private void edit(ConnectionEntry entry) {
        // The table is reloaded only when the edit dialog ends with OK; a cancelled edit leaves it
        // untouched.
        if (new ConnectionEditDialog(getShell(), store, entry).open() == Window.OK) {
            viewer.setInput(store.getConnections());
        }
    }

    private ConnectionEntry getSelection() {
        // Returns null when no row is selected.
        return (ConnectionEntry) viewer.getStructuredSelection().getFirstElement();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The OK button is labelled Connect and is the default button, so Enter connects.
        createButton(parent, IDialogConstants.OK_ID, "Connect", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog and disposes the table.
        selected = getSelection();
        super.okPressed();
    }

    /** The connection picked with Connect, or null. */
    public ConnectionEntry getSelected() {
        return selected;
    }

}
