package toolkit.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Tracks sorting history for the lowest hierarchy list
 */
public final class SortHistory implements AutoCloseable {

	/**
	 * List of sorting states for the lowest hierarchy list
	 */
	private final List<SortEntry> entries = new ArrayList<>();

	/**
	 * Saves expanded rows for each sorting state, keyed by identity of the
	 * sort key's identity key.
	 */
	private final Map<Object, List> savedExpansions = new IdentityHashMap<>();

	private SortHistoryHandler handler;

	@Override
	public void close() {
		// Entries are removed from the top so each one is disposed by the handler before the
		// handler is dropped.
		while (!entries.isEmpty())
			popEntry();

		handler = null;
	}

	public SortHistory(SortHistoryHandler handler) {
		Preconditions.checkNotNull(handler);
		this.handler = handler;
	}

	public List<SortEntry> getEntries() {
		// Returns a copy, so callers cannot change the history.
		return entries.stream().collect(Collectors.toList());
	}

	public Optional<SortEntry> currentEntry() {
		return entries.isEmpty() ? Optional.empty()
				: Optional.of(entries.get(entries.size() - 1));
	}

	public void push(SortKey sortKey) {
		Preconditions.checkNotNull(sortKey);

		// Expansion of the current entry is saved before any entry is popped or replaced.
		saveCurrentExpansion();

		final int pos;
		boolean hadExpandedElements = false;
		{
			// The number of levels in the key is the depth of the new entry; deeper entries are
			// discarded.
			final int newDepth = sortKey.getLevels().size();

			while (newDepth < entries.size()) {
				popEntry();
				hadExpandedElements = true;
			}

			// Can sort at the same position, is it the same sort criteria?
			// If it is, we're done. If not, sort at the same hierarchy level
			pos = newDepth;
		}

		// At the same depth the top entry is reused when the handler allows it; otherwise it is
		// replaced.
		if (pos == entries.size()) {
			if (currentEntry().isPresent()) {
				if (handler.canReuse(currentEntry().get(),
						sortKey)) {
					handler.activateEntry(
							currentEntry().get());

					if (hadExpandedElements)
						restoreCurrentExpansion();

					return;
				} else {
					currentEntry().get().getEntryState();
				}
			}

			popEntry();
		} // else sort deeper

		final SortEntry t = handler.createEntry(sortKey);
		entries.add(t);

		handler.activateEntry(t);

		if (hadExpandedElements)
			restoreCurrentExpansion();
	}

	private void restoreCurrentExpansion() {
		currentEntry().ifPresent(entry -> {
			final Object sortKey = entry.getSortKey().getIdentityKey();
			// Lookup is by identity, so only the same identity key object finds the saved rows.
			final List expandedElements = savedExpansions.getOrDefault(sortKey, null);

			if (expandedElements != null) {
				entry.restoreExpansion(expandedElements);
			}
		});
	}

	public void saveCurrentExpansion() {
		currentEntry().ifPresent(entry -> {
			final List expansions = entry.captureExpansion();
			final Object sortKey = entry.getSortKey().getIdentityKey();
			// An empty expansion removes the saved one instead of storing an empty list.
			if (expansions.isEmpty()) {
				savedExpansions.remove(sortKey);
			} else {
				savedExpansions.put(sortKey, expansions);
			}
		});
	}

	private void popEntry() {
		if (entries.isEmpty())
			return;

		SortEntry entry = entries.remove(entries.size() - 1);
		// Every removed entry goes to the handler for disposal.
		handler.disposeEntry(entry);
	}
}
