package t3.utils.keys;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

import t3.utils.actions.ActionId;

/** Runs a view's actions when their keyboard shortcuts are pressed in a control. */
public final class ShortcutRegistry {

    private ShortcutRegistry() {
    }

    public static void register(final Control control, final MenuBuilder actions) {
        control.addListener(SWT.KeyDown, event -> {
            // Only the modifier bits of the state count, so held mouse buttons do not stop a
            // match.
            final int pressed = normalize((event.stateMask & SWT.MODIFIER_MASK) | event.keyCode);
            for (final Map.Entry<ActionId, Runnable> entry : actions.getHandlers().entrySet()) {
                final int accelerator = entry.getKey().getAccelerator();
                // An accelerator of 0 means the action has no shortcut.
                if (accelerator != 0 && normalize(accelerator) == pressed) {
                    // Stops the control's own handling of the key.
                    event.doit = false;
                    entry.getValue().run();
                    // Only the first matching action runs.
                    return;
                }
            }
        });
    }

    /** Letters compare without case: the key part of a character is upper-cased. */
    private static int normalize(final int accelerator) {
        final int key = accelerator & ~SWT.MODIFIER_MASK;
        // Special keys such as arrows and function keys carry a bit above 0x10000 and stay as they
        // are. Characters are upper-cased, so MOD1|'c' matches MOD1|'C'.
        return (accelerator & SWT.MODIFIER_MASK) | (key < 0x10000 ? Character.toUpperCase(key) : key);
    }
}
