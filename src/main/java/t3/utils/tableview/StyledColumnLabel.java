package t3.utils.tableview;

import org.eclipse.jface.viewers.StyledString;

/**
 * A column label with styled text.
 */
public interface StyledColumnLabel extends ColumnLabel {

    /**
     * The styled text of this column for one row item.
     */
    StyledString getStyledText(Object item);
}
