package t3.eldanex.gui.observer;

/**
 * A node that tells its observers when it changes.
 */
public interface ObservableNode {

    void addObserver(ChangeListener observer);

    /**
     * Takes the same listener instance that was given to addObserver.
     */
    void removeObserver(ChangeListener observer);

    void notifyObservers();
}
