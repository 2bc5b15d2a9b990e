package t3.utils.export.ui;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** The export tab's units, each with the lines of a multi-line source below it. */
class ExportContentProvider implements ITreeContentProvider {
	ExportContentProvider(ExportTab tab) {
	}
	
	@Override
	public Object[] getElements(Object input) {
		// The input must be a List of the top-level units.
		return ((List) input).toArray();
	}
	
	@Override
	public Object[] getChildren(Object element) {
		return ((ExportItem) element).getChildren().toArray();
	}
	
	@Override
	public Object getParent(Object element) {
		// Only lines have a parent. A unit returns null because it is a root element.
		return element instanceof ExportLine ? ((ExportLine) element).getUnit() : null;
	}
	
	@Override
	public boolean hasChildren(Object element) {
		return ((ExportItem) element).hasChildren();
	}
}
