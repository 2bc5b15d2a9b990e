package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Cell editing in a table starts on a double click, on F2 or Enter, on traversal and when the
 * program asks.
 */
public class TableEditorHelper extends ColumnViewerEditorActivationStrategy {

    public TableEditorHelper(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
            // Traversal between cells and requests from the program always open the editor.
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // Both Enter keys count; other keys, typing included, do not start editing.
                return event.keyCode == SWT.F2 || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR;
            default:
                return false;
        }
    }
}
