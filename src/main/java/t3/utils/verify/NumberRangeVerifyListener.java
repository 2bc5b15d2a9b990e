package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a text field take only whole numbers within a range (an empty field is allowed).
 */
public class NumberRangeVerifyListener implements VerifyListener {
    private final int min;
    private final int max;

    public NumberRangeVerifyListener(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        String old = ((Text) e.widget).getText();
        // The text as it would read after the edit: "15" with "0" typed at offset 1 gives "105".
        String text = old.substring(0, e.start) + e.text + old.substring(e.end);
        if (text.isEmpty()) {
            return;
        }
        try {
            int value = Integer.parseInt(text);
            e.doit = text.matches("[0-9]+") && value <= max && canReach(value);
        } catch (NumberFormatException ex) {
            e.doit = false;
        }
    }

    /**
     * Whether the typed value, or some number formed by appending digits to it, lies within the range.
     */
    private boolean canReach(long value) {
        // For min 100 and max 500: 3 spans 3, 30–39, 300–399 and passes; 6 reaches 600, above max,
        // and fails.
        long lo = value;
        long hi = value;
        while (lo <= max) {
            if (hi >= min) {
                return true;
            }
            lo = lo * 10;
            hi = hi * 10 + 9;
        }
        return false;
    }
}
