package t3.utils.tableview;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Table;

/**
 * In-place editing of one column's cells.
 */
public interface ColumnEditorProvider {

    /**
     * Null when the item's cell is not edited.
     */
    CellEditor createEditor(Object item, Table table);

    /**
     * JFace asks canEdit before it uses the editor. getValue fills the editor, and setValue
     * receives the edited result.
     */
    boolean canEdit(Object item);

    Object getValue(Object item);

    void setValue(Object item, Object value);
}
