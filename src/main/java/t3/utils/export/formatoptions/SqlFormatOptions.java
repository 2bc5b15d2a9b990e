/*
 * Holds the table name used by SQL script export. It converts that name to and from a map with the
 * single key "defaultTableName", and compares instances by that name alone.
 */
package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * How an SQL script export writes: the table its INSERT statements go into.
 */
public class SqlFormatOptions {

    public String defaultTableName;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("defaultTableName", defaultTableName);
        return map;
    }

    public static SqlFormatOptions fromMap(Map map) {
        SqlFormatOptions options = new SqlFormatOptions();
        // A map without the key gives a null table name.
        options.defaultTableName = (String) map.get("defaultTableName");
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Two options whose table names are both null are equal, because Objects.equals treats two
        // nulls as equal; hashCode hashes the same field, so the two methods agree.
        return o instanceof SqlFormatOptions && Objects.equals(defaultTableName, ((SqlFormatOptions) o).defaultTableName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(defaultTableName);
    }
}
