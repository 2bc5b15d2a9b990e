package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.CollectionTab;
import t3.utils.SearchResult;
import t3.utils.document.DocumentRecord;
import t3.utils.json.JsonFormatter;
import t3.utils.settings.AppSettings;

/**
 * Opens the collection of the single selected result in a new collection tab, queried by the document's _id.
 */
class ShowDetailsListener extends SelectionAdapter {
	final ValueSearchTab owner;

	ShowDetailsListener(ValueSearchTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// open the selected element
		TableItem[] items = owner.resultsViewer.getTable().getSelection();
		// Only a selection of exactly one row is opened.
		if (items.length != 1) return;
		TableItem item = items[0];
		SearchResult res = (SearchResult) item.getData();

		final DocumentRecord record = res.getDocument().getRecord();

		final CollectionTab editor = AppContext.getInstance().
				openDocumentScreen(res.getDatabase(), res.getCollection(), owner.getConnection());
		// The formatted _id is wrapped in braces to form the query, and paging starts at offset
		// 0 with the configured page size.
		String text = "{ _id: " +
				new JsonFormatter().
						withOptions(AppSettings.get().getFormatOptions()).
						format(record.getDocumentId()) +
				" }";
		editor.setQuery(text);
		editor.setPaging(AppSettings.get().getPageSize(), 0);
	}
}
