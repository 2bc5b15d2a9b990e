package toolkit.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonInt32;

/**
 * How the grid's documents are sorted: one field and a direction, at a depth of nested lists (no levels: the
 * documents themselves).
 */
public final class SortKey {

    /** The order of one sort: its direction. */
    public static final class SortOrder {

        private final SortDirection direction;

        SortOrder(SortDirection direction) {
            this.direction = direction;
        }

        public SortDirection getDirection() {
            return direction;
        }
    }

    /** The natural order of the documents. */
    public static final SortKey NATURAL = new SortKey(List.of(), null, SortDirection.Natural);

    private final List<String> levels;

    private final FieldColumn column;

    private final SortOrder order;

    private SortKey(List<String> levels, FieldColumn column, SortDirection direction) {
        this.levels = levels;
        this.column = column;
        this.order = new SortOrder(direction);
    }

    public List<String> getLevels() {
        return levels;
    }

    /** What the sort state of this depth is saved under. */
    public Object getIdentityKey() {
        // Only the levels count: keys at the same depth share saved state whatever their column or
        // direction.
        return levels;
    }

    /** The sorted column; none in natural order. */
    public Optional<FieldColumn> getSortColumn() {
        // Natural order hides the column even when one is set.
        return order.direction == SortDirection.Natural ? Optional.empty() : Optional.ofNullable(column);
    }

    public SortOrder getSortOrder() {
        return order;
    }

    public SortKey withSort(String name, SortDirection direction) {
        // Keeps the depth; the new column carries only the name, so headers are matched by name.
        return new SortKey(levels, new FieldColumn(name), direction);
    }

    /** The sort document of a find ({name: 1 or -1}); null in natural order. */
    public BsonDocument toSortDocument() {
        // Descending gives -1, anything else 1; a descending sort on "age" gives {"age": -1}.
        return getSortColumn()
                .map(c -> new BsonDocument(c.getName(), new BsonInt32(order.direction == SortDirection.Descending ? -1 : 1)))
                .orElse(null);
    }
}
