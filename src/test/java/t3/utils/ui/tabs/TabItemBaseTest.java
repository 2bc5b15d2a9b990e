/*
 * Saves a tab's connection id into a state map through storeState, then has a second tab restore
 * from that map. The test checks that the entry saved in ConnectionStore is found, opened against
 * the MongoStandIn server, handed to the callback and kept as the tab's connection. The settings
 * folder points at a temporary folder before the entry is saved. The after-each step disconnects
 * every connection held by the ConnectionManager singleton and stops the server if one was
 * started.
 */
package t3.utils.ui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.settings.Settings;
import t3.utils.state.StateHolder;

/** A tab restored at start-up reopens the connection it was saved with. */
class TabItemBaseTest {

    @TempDir
    Path folder;

    private final Shell shell = new Shell(Display.getDefault());
    private MongoServer server;

    @AfterEach
    void stop() {
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        // The server stays null if the test failed before starting it.
        if (server != null) {
            server.shutdownNow();
        }
        shell.dispose();
    }

    static final class QueryTab extends TabItemBase {
        QueryTab(final TabArea parent) {
            super(parent, SWT.NONE);
        }

        @Override
        public StateHolder getState() {
            return null;
        }
    }

    @Test
    void restoredTabReopensItsConnection() throws Exception {
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
        server = MongoStandIn.start();
        final ConnectionEntry entry = new ConnectionEntry();
        entry.setName("shop");
        entry.setHosts(List.of(new ServerHost("127.0.0.1", server.getLocalAddress().getPort())));
        // Saving the entry in the store is what lets the restoring tab look it up by id later.
        ConnectionStore.getInstance().save(entry);

        final TabArea area = new TabArea(shell, SWT.NONE);
        final QueryTab saved = new QueryTab(area);
        saved.setConnectionId(entry.getId());
        final Map<String, Object> state = new HashMap<>();
        // Only the connection id has been set on this tab, so that is the state the map carries to
        // the next one.
        saved.storeState(state);

        final QueryTab restored = new QueryTab(area);
        final AtomicReference<Connection> reopened = new AtomicReference<>();
        // The callback receives the reopened connection; the loop below pumps events and polls for
        // up to fifteen seconds, since the connection may arrive after restoreConnection returns.
        restored.restoreConnection(state, reopened::set);
        final Display display = shell.getDisplay();
        final long end = System.currentTimeMillis() + 15_000;
        while (reopened.get() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // A 10 ms sleep when no event is pending keeps the poll from spinning.
                Thread.sleep(10);
            }
        }

        assertNotNull(reopened.get());
        assertEquals(entry.getId(), reopened.get().getId());
        // The tab must hold the very connection object that was passed to the callback, not just
        // one with the same id.
        assertSame(reopened.get(), restored.getConnection());
    }
}
