package t3.sqlnosql;

/**
 * The SQL databases a SQL connection can reach, each through its JDBC driver.
 */
public enum SqlFormat {
    POSTGRESQL("PostgreSQL"),
    MYSQL("MySQL"),
    MARIADB("MariaDB"),
    SQL_SERVER("Microsoft SQL Server"),
    ORACLE("Oracle Database"),
    SYBASE("Sybase"),
    DB2("IBM DB2");

    private final String displayName;

    SqlFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The name as a quoted identifier of this database (quote characters in it doubled).
     */
    public String quote(String name) {
        switch (this) {
            case MYSQL:
            case MARIADB:
                return "`" + name.replace("`", "``") + "`";
            case SQL_SERVER:
                return "[" + name.replace("]", "]]") + "]";
            default:
                return '"' + name.replace("\"", "\"\"") + '"';
        }
    }

    public boolean isOracle() {
        return this == ORACLE;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isDB2() {
        return this == DB2;
    }
}
