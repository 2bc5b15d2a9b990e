/*
 * Supplies the text for a results column: the collection name of each search result, read directly
 * from the SearchResult.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.SearchResult;

class NameLabelProvider extends ColumnLabelProvider {
	final ValueSearchTab owner;

	NameLabelProvider(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		SearchResult res = (SearchResult) element;
		return res.getCollection();
	}
}
