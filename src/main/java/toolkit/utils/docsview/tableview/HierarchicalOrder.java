package toolkit.utils.docsview.tableview;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HierarchicalOrder {

	private final Map<String, Integer> priorities;
	private final Map<String, Integer> positions;
	private final FieldOrderMode mode;

	public HierarchicalOrder(Map<String, Integer> fieldOrder,
			List<String> fieldNames, FieldOrderMode mode) {
		// Expand hierarchical fields to have the same priority as their parents
		priorities = new HashMap<>(fieldOrder);

		// Direct positions in main field name list
		positions = new HashMap<>();

		for (int i = 0; i < fieldNames.size(); i++) {
			String name = fieldNames.get(i);
			positions.put(name, i);

			// Ensure hierarchical fields have the same priority as their parents
			if (!fieldOrder.containsKey(name)) {
				// Inherit from the nearest prioritised parent
				List<String> hierarchy = Arrays.asList(name.split("\\."));
				for (int j = hierarchy.size() - 1; j > 0; j--) {
					String key = String.join(".", hierarchy.subList(0, j));
					int parentPriority = priorities.getOrDefault(key, -1);
					if (parentPriority >= 0) {
						priorities.put(name, parentPriority);
						break;
					}
				}
			}
		}

		this.mode = mode;
	}

	public Comparator<String> getComparator() {
		// Prioritised fields come first, by priority, then by name or by list position depending
		// on the mode.
		var prioritySort = Comparator.comparing(this::isPrioritised)
				.reversed()
				.thenComparing(this::priorityOf);

		if (mode == FieldOrderMode.Alphabetical) {
			return prioritySort.thenComparing(Comparator.<String> naturalOrder());
		} else {
			return prioritySort.thenComparing(this::positionOf);
		}
	}

	private boolean isPrioritised(String name) {
		return priorities.containsKey(name);
	}

	// Returns the priority of the specified field, or -1 if none is specified
	private int priorityOf(String name) {
		return priorities.getOrDefault(name, -1);
	}

	private int positionOf(String name) {
		// Names not in the list sort before all listed ones, since they get -1.
		return positions.getOrDefault(name, -1);
	}
}
