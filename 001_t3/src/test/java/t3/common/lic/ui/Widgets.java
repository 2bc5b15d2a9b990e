package t3.common.lic.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/** Finds and presses controls in the licence windows under test. */
public final class Widgets {

    private Widgets() {
    }

    public static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    public static void press(Control root, String label) {
        Button button = find(root, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
        button.notifyListeners(SWT.Selection, new Event());
    }
}
