/*
 * Supplies a results column with the result's dotted document path, shown as a breadcrumb.
 */
package t3.eldanex.gui.search;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.SearchResult;

class PathLabelProvider extends ColumnLabelProvider {
	final ValueSearchTab owner;

	PathLabelProvider(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		SearchResult res = (SearchResult) element;
		// The path is split on literal dots (the regex escapes the dot) and rejoined, so
		// "address.city.name" shows as "address > city > name".
		return StringUtils.join(res.getDocument().getPath().split("\\."), " > ");
	}
}
