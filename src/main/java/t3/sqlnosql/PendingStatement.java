package t3.sqlnosql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * A SQL statement with its values as parameters ('?'): run on a connection with the values bound,
 * or written into a script with the values as literals.
 */
public class PendingStatement {

    private final String sql;
    /**
     * Bound in order: the item at index i fills the (i + 1)th '?'.
     */
    private final List<Object> parameters;

    public PendingStatement(String sql, List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public void execute(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
            }
            statement.execute();
        }
    }

    /**
     * The statement with each parameter written as a literal (the identifiers hold no '?').
     */
    public String toSqlString() {
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (char c : sql.toCharArray()) {
            // Each '?' in the text takes the next parameter, including a '?' inside a string
            // literal. A '?' past the last parameter stays as it is.
            if (c == '?' && next < parameters.size()) {
                text.append(literal(parameters.get(next++)));
            } else {
                text.append(c);
            }
        }
        // The ';' is always appended, so each statement ends a script line.
        return text.append(';').toString();
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            // Boolean true becomes TRUE; numbers are written as Java prints them.
            return value.toString().toUpperCase();
        }
        if (value instanceof Timestamp) {
            // Timestamp prints as yyyy-mm-dd hh:mm:ss.fffffffff.
            return "TIMESTAMP '" + value + "'";
        }
        // Single quotes are doubled, so O'Brien becomes 'O''Brien'. Any other type is quoted as
        // its toString.
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
