package t3.utils.sqlexport.naming;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.SqlRestrictionsFactory;
import t3.utils.sqlexport.schema.SqlRestrictions;

/**
 * Names the tables and columns of a migration to SQL: field names with characters other than
 * letters, digits and '_' replaced by '_', table names under a prefix, within the target's
 * restrictions.
 */
public class SqlNameBuilder {

    private final SqlFormat format;
    private String prefix = "";
    private SqlRestrictions restrictions;

    public SqlNameBuilder(SqlFormat format) {
        this.format = format;
        this.restrictions = SqlRestrictionsFactory.createDefault(format);
    }

    public SqlNameBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public SqlFormat getFormat() {
        return format;
    }

    public SqlRestrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(SqlRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    /** The name of the table of a collection, or of a field's table below its parent table. */
    public String tableName(String parentTable, String field) {
        // The prefix goes only on a collection's table; child tables carry it through their
        // parent's name. With prefix mig, collection my-coll gives mig_my_coll, and its field a.b
        // gives mig_my_coll_a_b. The prefix itself is not cleaned.
        String name = parentTable == null ? (prefix.isEmpty() ? "" : prefix + "_") + clean(field) : parentTable + "_" + clean(field);
        // The length limit applies to the whole joined name, parent part included.
        return restrictions.apply(name, restrictions.getMaxTableNameLength());
    }

    public String columnName(String field) {
        return restrictions.apply(clean(field), restrictions.getMaxColumnNameLength());
    }

    private static String clean(String name) {
        // Letters outside A-Z and a-z are replaced as well, so "é" becomes "_".
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    public SqlNameBuilder copy() {
        SqlNameBuilder copy = new SqlNameBuilder(format).withPrefix(prefix);
        // The restrictions are copied so changes to the copy don't reach the original; the format
        // is shared.
        copy.restrictions = restrictions.copy();
        return copy;
    }
}
