/*
 * Keeps seven toggle buttons labelled with English short day names, indexed by DayOfWeek.ordinal()
 * so Monday is at 0 and Sunday at 6. Each user click runs onChange, and the accessors convert
 * between the buttons and a set of days.
 */
package t3.f.schedule;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of toggle buttons, Monday to Sunday; every change runs the callback.
 */
public class WeekdaySelector extends Composite {
    private final Button[] buttons = new Button[7];

    public WeekdaySelector(Composite parent, int style, Runnable onChange) {
        super(parent, SWT.NONE);
        setLayout(t3.utils.swt.GridLayoutBuilder.create().columns(7).margins(0, 0).build());
        for (DayOfWeek day : DayOfWeek.values()) {
            Button button = new Button(this, SWT.TOGGLE | style);
            button.setText(day.getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onChange.run()));
            buttons[day.ordinal()] = button;
        }
    }

    public Set<DayOfWeek> getSelectedDays() {
        // A TreeSet of DayOfWeek sorts in enum order, so Sunday and Monday come back as [MONDAY,
        // SUNDAY].
        Set<DayOfWeek> days = new TreeSet<>();
        for (DayOfWeek day : DayOfWeek.values()) {
            if (buttons[day.ordinal()].getSelection()) {
                days.add(day);
            }
        }
        return days;
    }

    public void setSelectedDays(Set<DayOfWeek> days) {
        for (DayOfWeek day : DayOfWeek.values()) {
            // Days not in the set are turned off, and setSelection fires no selection event, so
            // onChange does not run here.
            buttons[day.ordinal()].setSelection(days.contains(day));
        }
    }
}
