package t3.eldanex.gui.migrationsql;

import t3.eldanex.gui.observer.ChangeListener;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.swt.UiUtils;

/**
 * Shows a change of a unit in its open mapping tab, the overview's units and the migration tab's title.
 */
class UnitTabListener implements ChangeListener {

    final MigrationToSqlTab tab;
    final ExportUnit unit;
    final UnitTab unitTab;

    UnitTabListener(MigrationToSqlTab tab, ExportUnit unit, UnitTab unitTab) {
        this.tab = tab;
        this.unit = unit;
        this.unitTab = unitTab;
    }

    @Override
    public void onChanged(Object source) {
        // A sampled mapping arrives on the sampling thread: the widgets and the tab's state are
        // touched on the UI thread.
        UiUtils.asyncExecIfAlive(tab, () -> {
            // The mapping tab may already be closed while the unit still sends changes.
            if (!unitTab.isDisposed()) {
                unitTab.refresh();
            }
            // Null properties make the viewer refresh every label of the unit.
            tab.unitsViewer.update(unit, null);
            tab.scheduleRefresh();
        });
    }
}
