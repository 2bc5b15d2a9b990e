/*
 * Callbacks a sort history uses to create, reuse, activate and dispose sort entries.
 */
package toolkit.utils.docsview.tableview;

public interface SortHistoryHandler {

	SortEntry createEntry(SortKey sortKey);

	boolean canReuse(SortEntry sortEntry, SortKey sortKey);

	void disposeEntry(SortEntry sortEntry);

	void activateEntry(SortEntry sortEntry);

}
