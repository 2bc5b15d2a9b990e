package t3.utils.ui.tabs;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.BackgroundThread;
import t3.utils.CloseGuard;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager;
import t3.utils.state.Stateful;
import t3.utils.swt.UiUtils;

/**
 * The content a tab of the main window shows, often bound to a connection (and a database). Its
 * state is saved for the next start; the base keeps the connection's id in it.
 */
public abstract class TabItemBase extends Composite implements Stateful {

    /** The data key under which widgets carry the name UI tests find them by. */
    public static final String COMPONENT_ID_KEY = "@@_3T_COMPONENT_ID_@@";

    /**
     * The key the connection's id is saved under; restoreConnection reads the same key back.
     */
    private static final String CONNECTION_ID = "connectionId";

    private Connection connection;
    private UUID connectionId;
    private final String databaseName;

    protected TabItemBase(final Composite parent, final int style) {
        this(parent, style, null);
    }

    protected TabItemBase(final Composite parent, final int style, final Connection connection) {
        this(parent, style, connection, null);
    }

    protected TabItemBase(final Composite parent, final int style, final Connection connection,
            final String databaseName) {
        super(parent, style);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    /** The connection the tab works on, or null. */
    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The collection the tab works on, or null; tabs on a collection tell it. */
    public String getCollectionName() {
        return null;
    }

    /** The name of what the tab shows (its collection, view, ...); its tabs close when that is dropped. */
    public String getTargetName() {
        return getCollectionName();
    }

    /** Whether the tab closes when its connection does; a tab that stays is only disconnected. */
    public boolean closesWithConnection() {
        return true;
    }

    /** The id of the tab's connection, also while it is not open. */
    public UUID getConnectionId() {
        // An open connection's id wins; the kept id covers a restored tab whose connection is not
        // open yet.
        return connection != null ? connection.getId() : connectionId;
    }

    /**
     * Shows the tab afresh; a tab waiting for its saved connection takes it now if it is open.
     * Tabs that show data reload it here.
     */
    public void refresh() {
        // Only a tab without a connection but with a kept id looks it up; it stays without one
        // while the manager has none open.
        if (connection == null && connectionId != null) {
            connection = ConnectionManager.getInstance().getConnection(connectionId);
        }
        layout(true, true);
        redraw();
    }

    /** Runs once its factory has built the tab; tabs that load data at once start here. */
    protected void initialize() {
    }

    /** Shows the tab's results afresh after what they depend on changed. */
    protected void refreshResults() {
        refresh();
    }

    /** Binds the tab to an open connection (null for none). */
    protected void setConnection(final Connection connection) {
        this.connection = connection;
    }

    /** Binds the tab to a saved connection that is not open (yet). */
    protected void setConnectionId(final UUID id) {
        this.connectionId = id;
    }

    /** Puts the base's part into the tab's saved state. */
    protected void storeState(final Map<String, Object> state) {
        // A tab with neither a connection nor a kept id stores null here.
        state.put(CONNECTION_ID, getConnectionId());
    }

    protected void saveBaseState(final Map<String, Object> state) {
        storeState(state);
    }

    protected void writeBaseState(final Map<String, Object> state) {
        storeState(state);
    }

    /**
     * Reopens the connection kept in a saved state, in the background if it is not open, and then
     * hands it to the callback on the UI thread. Nothing is called when no connection was kept or
     * it cannot be opened.
     */
    protected void restoreConnection(final Map<String, ?> state, final Consumer<Connection> callback) {
        // The cast relies on storeState having put a UUID under this key.
        final UUID id = (UUID) state.get(CONNECTION_ID);
        if (id == null) {
            return;
        }
        // The id is kept before anything is opened, so getConnectionId and refresh still have it
        // if the reopen fails.
        connectionId = id;
        final ConnectionManager manager = ConnectionManager.getInstance();
        final Connection open = manager.getConnection(id);
        if (open != null) {
            connection = open;
            // An already open connection is handed over at once, on the calling thread.
            callback.accept(open);
            return;
        }
        final ConnectionEntry entry = manager.findConnection(id);
        // A kept id with no saved connection entry is dropped, and the callback never runs.
        if (entry == null) {
            return;
        }
        // Opening can block, so it runs off the UI thread; the field and callback are set only
        // back on the UI thread, and not at all if the tab closed first.
        new BackgroundThread(() -> {
            try {
                final Connection opened = manager.open(entry);
                runOnUi(() -> {
                    connection = opened;
                    callback.accept(opened);
                });
            } catch (final ConnectionException e) {
                // A failed reopen only logs; the tab keeps its id and stays without a connection.
                Logger.warn(e, "Could not reopen the connection of a restored tab");
            }
        }, "Restore tab connection").start();
    }

    /**
     * Whether the tab may close now; a forced close does not ask. By default a {@link CloseGuard}
     * is asked, other tabs may always close.
     */
    public boolean confirmClose(final boolean force) {
        return force || !(this instanceof CloseGuard) || ((CloseGuard) this).canClose();
    }

    /** Closes the tab with its content if it may close (see {@link #confirmClose}); true if it closed. */
    public boolean close(final boolean force) {
        if (!confirmClose(force)) {
            return false;
        }
        // The item is looked up before dispose, because a disposed widget can no longer be asked
        // for its parent.
        final TabContainer item = getParent() instanceof TabArea ? ((TabArea) getParent()).findItem(this) : null;
        dispose();
        // Content outside a TabArea has no item; only the content is disposed.
        if (item != null) {
            item.dispose();
        }
        return true;
    }

    /** Saves the tab's state after a change. */
    protected void notifyChanged() {
        stateChanged();
    }

    /** Names a widget for UI tests. */
    protected void registerControl(final Widget widget, final String id) {
        widget.setData(COMPONENT_ID_KEY, id);
    }

    /**
     * Same as registerControl, as are the two below.
     */
    protected void registerWidget(final Widget widget, final String id) {
        registerControl(widget, id);
    }

    protected void setWidgetId(final Widget widget, final String id) {
        registerControl(widget, id);
    }

    protected void setWidgetName(final Widget widget, final String id) {
        registerControl(widget, id);
    }

    /** Runs the action once the tab is built and in its place (queued on the UI thread). */
    protected void whenReady(final Runnable action) {
        runOnUi(action);
    }

    /** Queues the action on the UI thread; it is dropped if the tab is closed by then. */
    protected void runOnUi(final Runnable action) {
        UiUtils.asyncExec(this, action);
    }
}
