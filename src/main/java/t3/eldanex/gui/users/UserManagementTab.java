/*
 * Lists a database's users in a two-column table and runs add, edit and remove against the server
 * off the UI thread. Each action opens its dialog or confirmation on the UI thread, does the
 * server call through inBackground, then passes the outcome to appContext instead of changing the
 * table itself. The table changes only through refresh and the three on... methods. Each row keeps
 * its User as item data, which editing reads back. selectedUser names a user to select once its
 * row appears.
 */
package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppContext;
import t3.utils.BackgroundThread;
import t3.utils.auth.model.User;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The users of a database (usersInfo) with their roles: add one (createUser), edit the selected one's
 * roles or password (updateUser; also on a double click), remove the selected ones (dropUser). The
 * main window tells every users tab of the database about changes.
 */
public class UserManagementTab extends TabItemBase {

    private final AppContext appContext;
    private final Table table;
    /**
     * Name of the user whose row gets selected when it is first added; cleared after that match,
     * so later rows are not selected.
     */
    private String selectedUser;

    protected UserManagementTab(final TabArea parent, final AppContext appContext, final Connection connection,
            final String databaseName, final String selectedUser) {
        super(parent, SWT.NONE, connection, databaseName);
        this.appContext = appContext;
        this.selectedUser = selectedUser;
        setLayout(new GridLayout(1, false));
        final ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        final ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setText("Add User...");
        add.addListener(SWT.Selection, event -> addUser());
        final ToolItem edit = new ToolItem(toolBar, SWT.PUSH);
        edit.setText("Edit User...");
        edit.addListener(SWT.Selection, event -> editSelectedUser());
        final ToolItem remove = new ToolItem(toolBar, SWT.PUSH);
        remove.setText("Remove User");
        remove.addListener(SWT.Selection, event -> removeSelectedUsers());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        // DefaultSelection fires on a double click or Enter, so it opens the same editor as the
        // Edit button.
        table.addListener(SWT.DefaultSelection, event -> editSelectedUser());
        for (final String title : List.of("User", "Roles")) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            // Both columns get the same width, scaled by UiUtils for the screen.
            column.setWidth(UiUtils.scale(300));
        }
    }

    public static UserManagementTab create(final TabArea parent, final AppContext appContext, final Connection connection,
            final String databaseName, final String selectedUser) {
        return new UserManagementTab(parent, appContext, connection, databaseName, selectedUser);
    }

    /** Reads the users again in the background. */
    @Override
    public void refresh() {
        inBackground("read the users", () -> {
            // The server read runs on the background thread; only the table update below goes back
            // to the UI.
            final List<User> users = User.list(getConnection().getDatabase(getDatabaseName()));
            UiUtils.asyncExecIfAlive(this, () -> {
                // Clears the table first, so a repeated refresh does not add duplicate rows.
                table.removeAll();
                // Filling through onUserAdded lets a pending selectedUser be selected.
                users.forEach(this::onUserAdded);
            });
        });
    }

    public void onUserAdded(final User user) {
        final TableItem item = new TableItem(table, SWT.NONE);
        show(item, user);
        // selectedUser may be null; equals then is false and nothing is selected.
        if (user.getName().equals(selectedUser)) {
            table.setSelection(item);
            selectedUser = null;
        }
    }

    public void onUserUpdated(final String oldName, final User user) {
        for (final TableItem item : table.getItems()) {
            // Rows are matched by the name in column 0, so every row showing oldName is redrawn
            // with the new user.
            if (item.getText(0).equals(oldName)) {
                show(item, user);
            }
        }
    }

    public void onUsersRemoved(final List<String> names) {
        for (final TableItem item : table.getItems()) {
            // Rows whose name is not in the list stay.
            if (names.contains(item.getText(0))) {
                item.dispose();
            }
        }
    }

    private static void show(final TableItem item, final User user) {
        // Keeping the User on the item lets editSelectedUser pass it to the dialog unchanged.
        item.setData(user);
        // Roles show as "role@db" joined by commas, e.g. {read, test} and {readWrite, other} give
        // "read@test, readWrite@other".
        item.setText(new String[] { user.getName(), user.getRoles().stream()
            .map(role -> role.getString("role") + "@" + role.getString("db")).collect(Collectors.joining(", ")) });
    }

    private void addUser() {
        final UserDialog dialog = new UserDialog(getShell(), getDatabaseName());
        // JFace's open returns 0 (Window.OK) only when the user pressed OK; anything else means
        // cancelled.
        if (dialog.open() != 0) {
            return;
        }
        final User user = dialog.getUser();
        inBackground("add the user", () -> {
            user.create(getConnection().getDatabase(getDatabaseName()), dialog.getPassword());
            // appContext is told only after create returned; a failure skips it and inBackground
            // shows the error instead.
            UiUtils.asyncExecIfAlive(this, () -> appContext.addUser(getConnection(), getDatabaseName(), user));
        });
    }

    private void editSelectedUser() {
        // Editing needs exactly one selected row; none or several do nothing.
        if (table.getSelectionCount() != 1) {
            return;
        }
        final User old = (User) table.getSelection()[0].getData();
        final UserDialog dialog = new UserDialog(getShell(), getDatabaseName(), old);
        if (dialog.open() != 0) {
            return;
        }
        final User user = dialog.getUser();
        inBackground("edit the user", () -> {
            user.update(getConnection().getDatabase(getDatabaseName()), dialog.getPassword());
            // The old name is passed so rows can be found by it.
            UiUtils.asyncExecIfAlive(this, () -> appContext.updateUser(getConnection(), getDatabaseName(), old.getName(), user));
        });
    }

    private void removeSelectedUsers() {
        final List<String> names = new ArrayList<>();
        for (final TableItem item : table.getSelection()) {
            names.add(item.getText(0));
        }
        // The confirmation is skipped, and nothing happens, when no row is selected.
        if (names.isEmpty() || !MessageDialogs.confirm(getShell(), "Remove User", "Remove " + String.join(", ", names) + " from " + getDatabaseName() + "?")) {
            return;
        }
        inBackground("remove the users", () -> {
            final List<String> removed = new ArrayList<>();
            // Users are dropped one at a time; a failure stops the loop and the remaining names
            // are not tried.
            try {
                for (final String name : names) {
                    User.drop(getConnection().getDatabase(getDatabaseName()), name);
                    removed.add(name);
                }
            } finally {
                // The finally reports the users dropped before a failure, e.g. for a, b, c with b
                // failing, only a is passed on; the exception still reaches inBackground, which
                // shows it.
                UiUtils.asyncExecIfAlive(this, () -> appContext.removeUsers(getConnection(), getDatabaseName(), removed));
            }
        });
    }

    /**
     * Runs the work on a BackgroundThread named after the database; what names the failed step in
     * the error message, e.g. "Could not add the user".
     */
    private void inBackground(final String what, final Runnable work) {
        new BackgroundThread(() -> {
            try {
                work.run();
            } catch (final RuntimeException e) {
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Users", "Could not " + what, e));
            }
        }, "Users of " + getDatabaseName()).start();
    }

    /** The tab keeps no session state: it is read from the server when opened. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
