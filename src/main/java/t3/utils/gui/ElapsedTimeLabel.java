package t3.utils.gui;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows how long a running operation has taken, as h:mm:ss.
 */
public class ElapsedTimeLabel extends Composite {

    private final Label label;

    /**
     * The style goes to the inner label; the wrapping composite is always plain.
     */
    public ElapsedTimeLabel(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        label = new Label(this, style);
    }

    /**
     * Lays the label out at the end of a grid row, initially empty.
     */
    public ElapsedTimeLabel setup() {
        if (getParent().getLayout() instanceof GridLayout) {
            // GridData only applies to a GridLayout parent, so other parents keep their own layout
            // rules.
            setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        }
        label.setText("");
        return this;
    }

    /**
     * @param done the operation has ended, so the time is final
     */
    public void setElapsed(Duration elapsed, boolean done) {
        // An update may come after the widget is disposed; it is then dropped.
        if (isDisposed()) {
            return;
        }
        long seconds = elapsed.getSeconds();
        // Hours do not wrap: 3725 s gives "1:02:05", 90000 s gives "25:00:00".
        String time = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        label.setText((done ? "Took " : "Running: ") + time);
        // The text width changes, so the parent lays out again to give the label room.
        getParent().layout(true);
    }
}
