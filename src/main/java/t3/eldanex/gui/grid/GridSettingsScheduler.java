package t3.eldanex.gui.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the grid settings saved to stay (those saved for one run only are not kept).
 */
public class GridSettingsScheduler {

    private final List<GridSettings> saved = new ArrayList<>();

    /**
     * Synchronized, so concurrent callers add to the list one at a time.
     */
    public synchronized void schedule(final GridSettings settings, final boolean runOnce) {
        if (!runOnce) {
            saved.add(settings);
        }
    }
}
