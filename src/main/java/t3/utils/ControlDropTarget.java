/*
 * Registers a control as an SWT drop target for text and files and passes each finished drop event
 * to the given consumer.
 */
package t3.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * Makes a control accept dropped text and files; the action gets each drop.
 */
public class ControlDropTarget extends DropTargetAdapter {

    private final Consumer<DropTargetEvent> action;

    public ControlDropTarget(Control control, Consumer<DropTargetEvent> action) {
        this.action = action;
        // Copy, move and default drops are accepted; the consumer reads event.data itself, a
        // String for text or a String[] of paths for files.
        DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        target.setTransfer(new Transfer[] { TextTransfer.getInstance(), FileTransfer.getInstance() });
        target.addDropListener(this);
    }

    @Override
    public void drop(DropTargetEvent event) {
        action.accept(event);
    }
}
