package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;

import t3.utils.actions.ActionId;

/**
 * The main window's quick-connect actions: Ctrl+Shift+1 to 9 open the saved connections assigned
 * to the slot.
 */
public final class ConnectionActions {

    public static final List<ActionId> QUICK_CONNECT_ACTIONS;

    static {
        List<ActionId> actions = new ArrayList<>();
        for (char slot = '1'; slot <= '9'; slot++) {
            // MOD1 is Ctrl (Command on macOS) and MOD2 is Shift. The digit's character code ('1'
            // is 49) is the key.
            actions.add(new ActionId("connection.quickConnect." + slot, SWT.MOD1 | SWT.MOD2 | slot));
        }
        QUICK_CONNECT_ACTIONS = Collections.unmodifiableList(actions);
    }

    private ConnectionActions() {
    }
}
