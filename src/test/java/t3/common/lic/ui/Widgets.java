package t3.common.lic.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Finds and presses controls in the licence windows under test. */
public final class Widgets {

    private Widgets() {
    }

    /**
     * Depth-first, root included, children in order; callers' get(0) is the first match in that
     * order.
     */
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

    /**
     * Selection is fired directly rather than clicked, regardless of focus or visibility; the
     * label must match exactly and the first match wins.
     */
    public static void press(Control root, String label) {
        Button button = find(root, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Runs the action on the first visible shell with the title, from a timer, so it also runs
     * while a blocking dialog holds the event loop. Gives up after 20 seconds.
     */
    public static void whenShellOpens(String title, Consumer<Shell> action) {
        // The shell is looked up again in the action; once 20 seconds pass without it, the action
        // receives null.
        whenTrue(() -> shell(title) != null, () -> action.accept(shell(title)));
    }

    /**
     * Only visible shells count, so a dialog that is created but not yet open is not picked.
     */
    private static Shell shell(String title) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (title.equals(shell.getText()) && shell.isVisible()) {
                return shell;
            }
        }
        return null;
    }

    /** Runs the action once the condition holds, checked from a timer; or after 20 seconds. */
    public static void whenTrue(BooleanSupplier condition, Runnable action) {
        // The deadline is fixed at scheduling time; once it passes the action runs even though the
        // condition never held.
        long end = System.currentTimeMillis() + 20_000;
        // Polling every 50 ms by timer keeps this on the UI thread, and it keeps running inside a
        // nested modal loop.
        Display.getDefault().timerExec(50, new Runnable() {
            @Override
            public void run() {
                if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                    action.run();
                } else {
                    Display.getDefault().timerExec(50, this);
                }
            }
        });
    }

    /** Runs the event loop until the condition holds, at most 20 seconds. */
    public static boolean spinUntil(BooleanSupplier condition) {
        return spinUntil(condition, 20_000);
    }

    public static boolean spinUntil(BooleanSupplier condition, long millis) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // With nothing to dispatch, an empty 20 ms timer wakes sleep() so the condition and
            // deadline are checked again.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        // False means the time ran out before the condition held.
        return condition.getAsBoolean();
    }
}
