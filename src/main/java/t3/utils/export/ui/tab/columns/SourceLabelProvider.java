package t3.utils.export.ui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.ui.ExportItem;
import t3.utils.export.ui.ExportUnitItem;

/** The unit's source, or one line of a multi-line source. */
public class SourceLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ExportItem) element).getDisplayName();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ExportItem) element).getContent();
    }
}
