package app.eldanex.gui;

import java.util.Map;

import t3.utils.PropertyMap;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/**
 * The main window's saved layout (pane weights, collapsed connections pane, tool bar and task bar),
 * saved under the window's name; restoring it rebuilds the window.
 */
public class SavedState extends StateHolder {

    /**
     * The state's values live in the StateHolder itself.
     */
    private static final long serialVersionUID = 1L;

    /** An empty state for the window to fill. */
    public SavedState(AppContext window) {
    }

    public SavedState(Map<String, Object> values) {
        super(values);
    }

    /**
     * The state is itself the property map.
     */
    public PropertyMap getValues() {
        return this;
    }

    @Override
    public String getType() {
        return "AppWindow";
    }

    @Override
    public Stateful restore(StateReader reader) {
        // Restoring builds a new AppContext from this state.
        return new AppContext(this, reader);
    }
}
