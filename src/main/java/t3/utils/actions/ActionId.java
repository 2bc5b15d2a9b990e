package t3.utils.actions;

import org.eclipse.jface.action.LegacyActionTools;

/** Names a user action (a menu entry, a tool button, a quick-connect slot) and its keyboard shortcut. */
public final class ActionId {

    private final String id;
    private final int accelerator;

    /**
     * @param id          a unique name
     * @param accelerator the SWT key code with modifiers, 0 for none
     */
    public ActionId(final String id, final int accelerator) {
        this.id = id;
        this.accelerator = accelerator;
    }

    public String getId() {
        return id;
    }

    public int getAccelerator() {
        return accelerator;
    }

    /** The shortcut as shown in menus, such as "Ctrl+D"; empty for none. */
    public String getAcceleratorText() {
        // 0 means no shortcut, so LegacyActionTools never has to format it.
        return accelerator == 0 ? "" : LegacyActionTools.convertAccelerator(accelerator);
    }

    @Override
    public boolean equals(final Object other) {
        // Identity is the id alone. Two ids with different accelerators are equal.
        return other instanceof ActionId && ((ActionId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
