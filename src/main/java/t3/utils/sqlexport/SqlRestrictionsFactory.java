/*
 * Builds the naming restrictions for an SQL format. It starts from the format's defaults and, when
 * JDBC database metadata is given, overrides the maximum table and column name lengths and the
 * identifier case flags with what the database reports.
 */
package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.SqlFormat;
import t3.utils.sqlexport.schema.SqlRestrictions;

public class SqlRestrictionsFactory {
    public static SqlRestrictions createDefault(SqlFormat format) {
        return fromMetadata(format, null);
    }

    public static SqlRestrictions fromMetadata(SqlFormat format, DatabaseMetaData databaseMetaData) {
        SqlRestrictions restrictions = new SqlRestrictions(format);
        if (databaseMetaData != null) {
            try {
                restrictions.setMaxTableNameLength(databaseMetaData.getMaxTableNameLength());
                restrictions.setMaxColumnNameLength(databaseMetaData.getMaxColumnNameLength());
                restrictions.setStoresLowerCaseIdentifiers(databaseMetaData.storesLowerCaseIdentifiers());
                restrictions.setStoresUpperCaseIdentifiers(databaseMetaData.storesUpperCaseIdentifiers());
            } catch (SQLException e) {
                Logger.error(e, "Error reading SQL restrictions from database metadata.");
            }
        }

        return restrictions;
    }
}
