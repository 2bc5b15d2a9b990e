package t3.eldanex.gui.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.connman.Connection;
import t3.utils.model.CollectionInfo;
import t3.utils.model.DatabaseInfo;

/**
 * Tells the subscribed document tabs of changes made elsewhere in the program, such as a renamed view.
 */
public class ChangeNotifier {

    /**
     * A copy-on-write list, so a tab may subscribe or unsubscribe while a notification is running.
     */
    private final List<DocumentViewListener> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(DocumentViewListener listener) {
        subscribers.add(listener);
    }

    public void unsubscribe(DocumentViewListener listener) {
        subscribers.remove(listener);
    }

    public void viewRenamed(Connection connection, String database, String view, String newName) {
        // Every subscriber hears of every rename and must check the connection, database and view
        // itself.
        subscribers.forEach(s -> s.onViewRenamed(connection, new DatabaseInfo(database), new CollectionInfo(view), newName));
    }
}
