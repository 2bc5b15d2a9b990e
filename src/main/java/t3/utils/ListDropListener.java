package t3.utils;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Hands the elements dragged from a viewer of this program (the connection tree) to a handler
 * when they are dropped on a control. The drag source puts its selection into JFace's
 * LocalSelectionTransfer.
 */
public class ListDropListener<T> extends DropTargetAdapter {

    private final Control control;

    private final Consumer<List<T>> handler;

    public ListDropListener(Control control, Consumer<List<T>> handler) {
        this.control = control;
        this.handler = handler;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // A drag without modifier keys asks for the default operation; it is turned into a copy.
        if (event.detail == DND.DROP_DEFAULT) {
            event.detail = DND.DROP_COPY;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void drop(DropTargetEvent event) {
        // The dropped data is not read from the event. The elements come from
        // LocalSelectionTransfer, so only drags started in this program carry any.
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        // Drops on a disposed control, or of anything but a structured selection, are ignored.
        if (!control.isDisposed() && selection instanceof IStructuredSelection) {
            handler.accept(((IStructuredSelection) selection).toList());
        }
    }
}
