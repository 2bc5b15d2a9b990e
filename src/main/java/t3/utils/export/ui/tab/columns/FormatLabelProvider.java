/*
 * Labels a tree row with its item's getTypeTitle, which is empty for an ExportLine row.
 */
package t3.utils.export.ui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.ui.ExportItem;

/** The unit's format. */
public class FormatLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ExportItem) element).getTypeTitle();
    }
}
