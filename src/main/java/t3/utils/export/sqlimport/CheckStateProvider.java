package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

/** A column's box is checked when it is included, greyed when it can't be changed. */
class CheckStateProvider implements ICheckStateProvider {

    final SqlImportTab tab;

    CheckStateProvider(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((ColumnEntry) element).isIncluded();
    }

    @Override
    public boolean isGrayed(Object element) {
        // ColumnEntry itself is never checkable, so its rows are greyed; only a subclass can leave
        // a row ungreyed.
        return !((ColumnEntry) element).isCheckable();
    }
}
