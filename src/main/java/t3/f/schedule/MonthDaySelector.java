/*
 * Keeps 31 toggle buttons for the days of the month in a seven-column grid, with day n at index n
 * - 1. Each user click runs onChange, and the two accessors translate between the buttons and a
 * set of day numbers.
 */
package t3.f.schedule;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Toggle buttons for the days 1 to 31 of a month, seven to a row; every change runs the callback.
 */
public class MonthDaySelector extends Composite {
    private final Button[] buttons = new Button[31];

    public MonthDaySelector(Composite parent, int style, Runnable onChange) {
        super(parent, SWT.NONE);
        setLayout(t3.utils.swt.GridLayoutBuilder.create().columns(7).margins(0, 0).build());
        for (int day = 1; day <= 31; day++) {
            Button button = new Button(this, SWT.TOGGLE | style);
            button.setText(String.valueOf(day));
            button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onChange.run()));
            buttons[day - 1] = button;
        }
    }

    public Set<Integer> getSelectedDays() {
        // A TreeSet returns the days in ascending order, so clicks on 15 then 1 give [1, 15].
        Set<Integer> days = new TreeSet<>();
        for (int day = 1; day <= 31; day++) {
            if (buttons[day - 1].getSelection()) {
                days.add(day);
            }
        }
        return days;
    }

    public void setSelectedDays(Set<Integer> days) {
        for (int day = 1; day <= 31; day++) {
            // Days missing from the set are turned off, and numbers outside 1 to 31 are ignored;
            // SWT's setSelection sends no selection event, so onChange does not run.
            buttons[day - 1].setSelection(days.contains(day));
        }
    }
}
