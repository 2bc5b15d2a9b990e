package t3.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * A drag source whose data comes from a supplier when the drop asks for it.
 */
public class TransferDragListener extends DragSourceAdapter {

    private final Supplier<?> dataSupplier;

    /** Set by subclasses in dragStart: whether a mode was already on when the drag began. */
    protected boolean wasActive;

    public TransferDragListener(Supplier<?> dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    /**
     * The supplier is asked again on each data request, so the data is as of the drop, not the
     * drag start.
     */
    @Override
    public void dragSetData(DragSourceEvent event) {
        event.data = dataSupplier.get();
    }
}
