package t3.utils.export.ui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.ui.ExportItem;

/** What kind of source the unit reads. */
public class SourceTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // The item's hint is shown as the kind of source.
        return ((ExportItem) element).getHint();
    }
}
