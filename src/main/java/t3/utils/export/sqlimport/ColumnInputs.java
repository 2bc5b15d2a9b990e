package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The column grid's rows before the table schema is loaded: the saved mappings.
 */
public final class ColumnInputs {

    private ColumnInputs() {
    }

    public static List<ColumnEntry> fromMappings(List<ColumnMapping> mappings) {
        // Saved mappings are all marked included, since a mapping exists only for an included
        // column.
        return mappings.stream().map(m -> new ColumnEntry(m.getSqlName(), m.getSqlType(), m.getFieldName(), m.getMongoType(), true))
                .collect(Collectors.toList());
    }
}
