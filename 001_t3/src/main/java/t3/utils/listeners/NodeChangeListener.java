package t3.utils.listeners;

/**
 * Hears of changes to the connection tree's model (databases, collections, views, users, roles,
 * scripts added, renamed or removed) to keep open tabs in step. The main window implements it;
 * nothing calls it through this type yet.
 */
public interface NodeChangeListener {
}
