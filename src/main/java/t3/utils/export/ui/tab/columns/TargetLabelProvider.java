package t3.utils.export.ui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.ui.ExportItem;

/** Where the unit writes: a file, the clipboard or a collection. */
public class TargetLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // The column shows the item's query text, not a path.
        return ((ExportItem) element).getQueryText();
    }
}
