package t3.compare.sync;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;

/**
 * What the compare screen asks of the main window.
 */
public interface CompareSyncCallbacks {

    /** The open connection of the saved connection, opened the way the main window opens one; null when it failed. */
    Connection open(ConnectionEntry entry);
}
