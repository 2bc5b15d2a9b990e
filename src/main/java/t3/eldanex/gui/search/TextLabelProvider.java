/*
 * Supplies column text for each search result: the name of the result's database.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.SearchResult;

class TextLabelProvider extends ColumnLabelProvider {
	final ValueSearchTab owner;

	TextLabelProvider(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		SearchResult res = (SearchResult) element;
		return res.getDatabase();
	}
}
