package t3.f.schedule;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Another recurrence chosen: its panel is shown and the summary built again.
 */
class RecurrenceSelectionListener extends SelectionAdapter {
    private final ScheduleEditDialog dialog;
    private final Runnable showPanel;

    RecurrenceSelectionListener(ScheduleEditDialog dialog, Runnable showPanel) {
        this.dialog = dialog;
        this.showPanel = showPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // showPanel swaps the stacked panel and then rebuilds the preview; this listener does
        // nothing else.
        showPanel.run();
    }
}
