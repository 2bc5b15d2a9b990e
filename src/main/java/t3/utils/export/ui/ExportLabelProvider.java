package t3.utils.export.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The tree's first column, where a unit with a multi-line source shows its expander. */
class ExportLabelProvider extends ColumnLabelProvider {
	ExportLabelProvider(ExportTab tab) {
	}
	
	@Override
	public String getText(Object element) {
		// The text is left empty because this column holds only the expander.
		return "";
	}
}
