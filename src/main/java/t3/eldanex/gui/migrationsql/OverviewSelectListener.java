package t3.eldanex.gui.migrationsql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Refreshes the tab when the user moves between its overview and unit tabs. */
class OverviewSelectListener extends SelectionAdapter {

    final MigrationToSqlTab tab;

    OverviewSelectListener(MigrationToSqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only schedules a refresh; the periodic task later runs whatever refresh is pending, on
        // the UI thread.
        tab.scheduleRefresh();
    }
}
