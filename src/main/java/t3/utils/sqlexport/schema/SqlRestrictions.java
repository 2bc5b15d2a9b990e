package t3.utils.sqlexport.schema;

import t3.sqlnosql.SqlFormat;

/**
 * What a target database allows of identifiers: their lengths (0: no limit known) and the case it
 * stores unquoted ones in.
 */
public class SqlRestrictions {

    private final SqlFormat format;
    /**
     * 0 until set, which apply() takes as no limit.
     */
    private int maxTableNameLength;
    private int maxColumnNameLength;
    /**
     * Both may be set; apply() then uses lower case.
     */
    private boolean storesLowerCaseIdentifiers;
    private boolean storesUpperCaseIdentifiers;

    public SqlRestrictions(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    public int getMaxTableNameLength() {
        return maxTableNameLength;
    }

    public void setMaxTableNameLength(int maxTableNameLength) {
        this.maxTableNameLength = maxTableNameLength;
    }

    public int getMaxColumnNameLength() {
        return maxColumnNameLength;
    }

    public void setMaxColumnNameLength(int maxColumnNameLength) {
        this.maxColumnNameLength = maxColumnNameLength;
    }

    public void setStoresLowerCaseIdentifiers(boolean storesLowerCaseIdentifiers) {
        this.storesLowerCaseIdentifiers = storesLowerCaseIdentifiers;
    }

    public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
        this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
    }

    /**
     * The name cut to the length limit (0: none) and, for a database that stores identifiers in
     * one case, put in that case.
     */
    public String apply(String name, int maxLength) {
        // The name is cut before its case changes. With a limit of 5 and lower case,
        // "Orders_Lines" becomes "Order", then "order".
        String result = maxLength > 0 && name.length() > maxLength ? name.substring(0, maxLength) : name;
        if (storesLowerCaseIdentifiers) {
            result = result.toLowerCase();
        } else if (storesUpperCaseIdentifiers) {
            result = result.toUpperCase();
        }
        return result;
    }

    public SqlRestrictions copy() {
        // The format is shared; the other settings are copied.
        SqlRestrictions copy = new SqlRestrictions(format);
        copy.maxTableNameLength = maxTableNameLength;
        copy.maxColumnNameLength = maxColumnNameLength;
        copy.storesLowerCaseIdentifiers = storesLowerCaseIdentifiers;
        copy.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
        return copy;
    }
}
