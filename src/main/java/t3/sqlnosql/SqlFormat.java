package t3.sqlnosql;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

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
     * The names (empty ones left out) as quoted identifiers of this database (quote characters in
     * them doubled), joined by dots.
     */
    public String quote(String... names) {
        // Null and empty names are dropped. For example SQL_SERVER.quote("", "dbo", "orders")
        // gives [dbo].[orders], and all empty names give "".
        return Stream.of(names).filter(StringUtils::isNotEmpty).map(this::quoteOne).collect(Collectors.joining("."));
    }

    private String quoteOne(String name) {
        switch (this) {
            case MYSQL:
            case MARIADB:
                // MySQL and MariaDB quote with backticks, doubling any backtick in the name.
                return "`" + name.replace("`", "``") + "`";
            case SQL_SERVER:
                // Only the closing bracket needs doubling: a]b becomes [a]]b].
                return "[" + name.replace("]", "]]") + "]";
            default:
                // All other formats use double quotes, doubling any inside.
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
