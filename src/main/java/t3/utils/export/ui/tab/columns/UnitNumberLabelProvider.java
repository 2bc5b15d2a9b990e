/*
 * Fills a viewer column from ExportUnitItem rows: the number as text, an empty string for any
 * other element, and a null tooltip unless the unit is stale, so other rows show none.
 */
package t3.utils.export.ui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.ui.ExportUnitItem;

/** The unit's number; a stale unit says why it can't run. */
public class UnitNumberLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return element instanceof ExportUnitItem ? String.valueOf(((ExportUnitItem) element).getNumber()) : "";
    }

    @Override
    public String getToolTipText(Object element) {
        return element instanceof ExportUnitItem && ((ExportUnitItem) element).isStale() ? "The source of this unit is stale: the unit can not be run" : null;
    }
}
