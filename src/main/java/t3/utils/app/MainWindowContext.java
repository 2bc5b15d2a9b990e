package t3.utils.app;

/**
 * The main window as the opener of tabs for what is selected in the connection tree. The main
 * window implements it; nothing calls it through this type yet.
 */
public interface MainWindowContext {
}
