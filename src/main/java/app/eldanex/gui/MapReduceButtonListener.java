package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Map-Reduce: opens Map-Reduce on the active collection tab.
 */
class MapReduceButtonListener extends SelectionAdapter {

    final AppContext owner;

    MapReduceButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onTabActivated(owner.tabFolder);
        // The tool bar is refreshed after the tab is activated, so it shows the new tab's state.
        owner.updateToolbar();
    }
}
