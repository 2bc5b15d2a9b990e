package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.QueryEditor;
import t3.utils.SearchResult;
import t3.utils.document.DocumentRecord;
import t3.utils.json.JsonFormatter;
import t3.utils.settings.AppSettings;

/**
 * Opens the single selected result in a new query editor tab as a formatted JSON document.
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

		final DocumentRecord record = res.getElement().getRecord();

		final QueryEditor editor = AppContext.getInstance().
				openTab(res.getDatabaseName(), res.getName(), owner.getHost());
		// The formatted value is wrapped in braces to form a document, and paging starts at offset
		// 0 with the configured page size.
		String text = "{ " +
				new JsonFormatter().
						withOptions(AppSettings.get().getFormatOptions()).
						format(record.getValue()).text +
				" }";
		editor.setText(text);
		editor.setPaging(AppSettings.get().getPageSize(), 0);
	}
}
