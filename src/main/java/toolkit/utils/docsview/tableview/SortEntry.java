/*
 * One sorting state in a sort history, made of its sort key, its saved row expansion and its
 * display state.
 */
package toolkit.utils.docsview.tableview;

import java.util.List;

import t3.utils.ui.DisplayState;

public interface SortEntry {

	SortKey getSortKey();

	void restoreExpansion(List expandedElements);

	List captureExpansion();

	DisplayState getEntryState();

	void setEntryState(DisplayState entryState);
}
