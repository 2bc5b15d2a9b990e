package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.SearchResult;

/**
 * Shows the _id of the result's document, formatted by the owner's formatter.
 */
class ValueLabelProvider extends ColumnLabelProvider {
	final ValueSearchTab owner;

	ValueLabelProvider(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		final SearchResult res = (SearchResult) element;
		return owner.formatter.format(res.getDocument().getRecord().getDocumentId());
	}
}
