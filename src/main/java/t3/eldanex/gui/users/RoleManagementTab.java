/*
 * Lists a database's roles with their inherited roles and privileges, and creates or updates roles
 * through RoleDialog. refresh rereads the roles through the shared RoleCache on a background
 * thread and rebuilds the table on the UI thread. Saving runs the create or update in the
 * background and then only reports the change to the AppContext, so after a save the table changes
 * only when onRoleAdded, onRoleUpdated or onRolesRemoved is called.
 */
package t3.eldanex.gui.users;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppContext;
import t3.utils.BackgroundThread;
import t3.utils.auth.model.Role;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The roles of a database (rolesInfo): the roles each inherits and the actions it allows on which
 * resources. A role is added (createRole) or the selected one edited (updateRole; also on a double
 * click) through a dialog. The main window tells every roles tab of the database about changes.
 */
public class RoleManagementTab extends TabItemBase {

    private final AppContext appContext;
    private final RoleCache roleCache;
    private final Table table;
    /**
     * Name of a role to select when it first appears; cleared after one match so later refreshes
     * do not select it again.
     */
    private String selectedRole;

    protected RoleManagementTab(final TabArea parent, final AppContext appContext, final Connection connection, final RoleCache roleCache,
            final String databaseName, final String selectedRole) {
        super(parent, SWT.NONE, connection, databaseName);
        this.appContext = appContext;
        this.roleCache = roleCache;
        this.selectedRole = selectedRole;
        setLayout(new GridLayout(1, false));
        final ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        final ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setText("Add Role...");
        add.addListener(SWT.Selection, event -> editRole(null));
        final ToolItem edit = new ToolItem(toolBar, SWT.PUSH);
        edit.setText("Edit Role...");
        edit.addListener(SWT.Selection, event -> editSelectedRole());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        // DefaultSelection comes from a double click or Enter on a row, which edits just like the
        // Edit button.
        table.addListener(SWT.DefaultSelection, event -> editSelectedRole());
        for (final String title : List.of("Role", "Inherits", "Privileges")) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(UiUtils.scale(250));
        }
    }

    public static RoleManagementTab create(final TabArea parent, final AppContext appContext, final Connection connection,
            final RoleCache roleCache, final String databaseName, final String selectedRole) {
        return new RoleManagementTab(parent, appContext, connection, roleCache, databaseName, selectedRole);
    }

    /** Reads the roles again in the background. */
    @Override
    public void refresh() {
        new BackgroundThread(() -> {
            try {
                // Passing true drops the cached list first, so a refresh always asks the server
                // and also renews the cache for other readers.
                final List<Role> roles = roleCache.getRoles(getConnection(), getDatabaseName(), true);
                UiUtils.asyncExecIfAlive(this, () -> {
                    // The table is cleared only once the new list is in hand, so a failed read
                    // leaves the old rows.
                    table.removeAll();
                    roles.forEach(this::onRoleAdded);
                });
            } catch (final RuntimeException e) {
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Roles", "Could not read the roles", e));
            }
        }, "Roles of " + getDatabaseName()).start();
    }

    public void onRoleAdded(final Role role) {
        final TableItem item = new TableItem(table, SWT.NONE);
        show(item, role);
        // Selects the awaited role as it arrives, whether from a refresh or from an add reported
        // later.
        if (role.getName().equals(selectedRole)) {
            table.setSelection(item);
            selectedRole = null;
        }
    }

    public void onRoleUpdated(final Role role) {
        for (final TableItem item : table.getItems()) {
            // Rows are matched by the name in the first column, and every row with that name is
            // redrawn.
            if (item.getText(0).equals(role.getName())) {
                show(item, role);
            }
        }
    }

    public void onRolesRemoved(final List<String> names) {
        for (final TableItem item : table.getItems()) {
            // getItems returns an array, so disposing rows inside the loop does not disturb the
            // iteration.
            if (names.contains(item.getText(0))) {
                item.dispose();
            }
        }
    }

    private static void show(final TableItem item, final Role role) {
        // The Role is kept on the row so editSelectedRole can hand it to the dialog without a
        // lookup.
        item.setData(role);
        // Inherited roles show as role@db joined by commas; each privilege shows as its resource
        // JSON and then its action list, privileges separated by semicolons, such as {"db":
        // "shop", "collection": "orders"}: [find, insert].
        item.setText(new String[] { role.getName(),
            role.getRoles().stream().map(r -> r.getString("role") + "@" + r.getString("db")).collect(Collectors.joining(", ")),
            role.getPrivileges().stream().map(p -> p.get("resource", org.bson.Document.class).toJson() + ": " + p.getList("actions", String.class))
                .collect(Collectors.joining("; ")) });
    }

    private void editSelectedRole() {
        // Edits only when exactly one row is selected, although the table allows several.
        if (table.getSelectionCount() == 1) {
            editRole((Role) table.getSelection()[0].getData());
        }
    }

    /** Adds a role (old is null) or changes the old one as the dialog says. */
    private void editRole(final Role old) {
        final RoleDialog dialog = new RoleDialog(getShell(), getDatabaseName(), old);
        // Any result other than 0, the OK code, leaves everything untouched.
        if (dialog.open() != 0) {
            return;
        }
        final Role role = dialog.getRole();
        new BackgroundThread(() -> {
            try {
                if (old == null) {
                    role.create(getConnection().getDatabase(getDatabaseName()));
                } else {
                    role.update(getConnection().getDatabase(getDatabaseName()));
                }
                UiUtils.asyncExecIfAlive(this, () -> {
                    if (old == null) {
                        // Only the AppContext is told here; this tab's row appears or changes when
                        // its onRoleAdded or onRoleUpdated is called.
                        appContext.addRole(getConnection(), getDatabaseName(), role);
                    } else {
                        appContext.updateRole(getConnection(), getDatabaseName(), role);
                    }
                });
            } catch (final RuntimeException e) {
                // A failed create or update shows the error and tells the AppContext nothing.
                UiUtils.asyncExecIfAlive(this, () -> MessageDialogs.showError(getShell(), "Roles", "Could not save the role", e));
            }
        }, "Roles of " + getDatabaseName()).start();
    }

    /** The tab keeps no session state: it is read from the server when opened. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
