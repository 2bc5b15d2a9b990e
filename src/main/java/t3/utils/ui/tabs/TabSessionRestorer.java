package t3.utils.ui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.state.StateHolder;
import t3.utils.state.StateManager;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/**
 * Saves which tabs are open in which window, each with its content's state, and opens them again
 * at the next start. A content is rebuilt by its state's {@code restore(reader)}, with the reader
 * holding "parent" (the tab area) and "tabItem" (its new {@link TabContainer}).
 */
public final class TabSessionRestorer {

    /**
     * The key the session is kept under; getType returns it so getHolder finds the session at the
     * next start.
     */
    static final String KEY = "TabSession";

    private TabSessionRestorer() {
    }

    /** The saved session: per window, the titles and the content states of its tabs. */
    public static final class TabSession extends StateHolder {

        private static final long serialVersionUID = 1L;

        public TabSession() {
        }

        public TabSession(final Map<String, ?> values) {
            super(values);
        }

        @Override
        public String getType() {
            return KEY;
        }

        @SuppressWarnings("unchecked")
        List<List<String>> titles() {
            // A session lacking the entry reads as having no windows.
            return (List<List<String>>) getOrDefault("titles", new ArrayList<>());
        }

        @SuppressWarnings("unchecked")
        List<List<StateHolder>> states() {
            return (List<List<StateHolder>>) getOrDefault("states", new ArrayList<>());
        }
    }

    /**
     * Opens the tabs saved by the last run (further windows through the main area, which tells the
     * creator), then keeps the session saved with the other states from now on.
     */
    public static void restore(final TabArea main, final Consumer<TabWindow> windowCreator) {
        final StateHolder saved = StateManager.getInstance().getHolder(KEY);
        // Nothing is reopened when no session was saved or the saved holder is of another type.
        if (saved instanceof TabSession) {
            reopen(main, (TabSession) saved);
        }
        // capture is the session's state, so every save takes the tabs open at that time.
        final Stateful session = TabSessionRestorer::capture;
        session.registerState();
    }

    /** Opens the session's tabs: the first window's in the main area, the others' in new windows. */
    static void reopen(final TabArea main, final TabSession session) {
        final List<List<StateHolder>> windows = session.states();
        for (int w = 0; w < windows.size(); w++) {
            // An empty window opens no new window, but its index still counts, keeping titles and
            // states aligned by position.
            if (windows.get(w).isEmpty()) {
                continue;
            }
            // Window 0 is the main area; each further window with tabs gets a new one.
            final TabArea area = w == 0 ? main : main.openWindow().getArea();
            // titles and states are parallel lists, as capture writes them, so t indexes both.
            final List<String> titles = session.titles().get(w);
            for (int t = 0; t < windows.get(w).size(); t++) {
                open(area, titles.get(t), windows.get(w).get(t));
            }
        }
    }

    private static void open(final TabArea area, final String title, final StateHolder state) {
        // The item exists before the content, since restore receives it as "tabItem".
        final TabContainer item = area.createItem(area, false);
        item.setShowClose(true);
        item.setText(title);
        try {
            final Stateful content = state.restore(new StateReader("parent", area, "tabItem", item));
            // Content that is no Control, or that fails to restore, leaves an empty tab, which is
            // disposed below.
            if (content instanceof Control) {
                item.setControl((Control) content);
                return;
            }
        } catch (RuntimeException e) {
            // One broken tab is logged and skipped; the other tabs still open.
            Logger.warn(e, "Could not reopen the tab {}", title);
        }
        item.dispose();
    }

    /** The open tabs whose contents keep a state, window by window. */
    static TabSession capture() {
        final TabSession session = new TabSession();
        final List<List<String>> titles = new ArrayList<>();
        final List<List<StateHolder>> states = new ArrayList<>();
        for (final TabArea area : TabArea.getAllWindows()) {
            final List<String> areaTitles = new ArrayList<>();
            final List<StateHolder> areaStates = new ArrayList<>();
            for (final TabContainer item : area.getTabs()) {
                final StateHolder state = item.captureState();
                // Tabs whose content keeps no state are left out together with their title, so
                // both lists stay aligned.
                if (state != null) {
                    areaTitles.add(item.getText());
                    areaStates.add(state);
                }
            }
            // Every window adds its lists, empty ones too, so indexes follow the order of
            // getAllWindows.
            titles.add(areaTitles);
            states.add(areaStates);
        }
        session.put("titles", titles);
        session.put("states", states);
        return session;
    }
}
