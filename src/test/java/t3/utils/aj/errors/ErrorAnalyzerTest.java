/*
 * Checks ErrorAnalyzer against a SQL test database by analyzing a model that joins a customers
 * table to a second dataset. The model is analyzed three times: once valid, once with a table the
 * database lacks and once with a join column the joined table lacks. Each broken model must yield
 * an error of the matching kind with the message shown.
 */
package t3.utils.aj.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.sqlnosql.SqlTestServer;
import t3.sqlnosql.connection.SqlConnector;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.CompositeSource;
import t3.utils.datamodel.DatasetNode;
import t3.utils.datamodel.DatasetSource;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Model;
import t3.utils.datamodel.TableDataset;
import t3.utils.aj.errors.kinds.DataReadError;
import t3.utils.aj.errors.kinds.JoinConditionError;

class ErrorAnalyzerTest {

    /**
     * Builds a model whose root dataset c reads ea_customers and joins the given dataset with a
     * condition pairing id with joinColumn, exposing c.name as the single output field name.
     */
    private static Model model(TableDataset joined, String joinColumn) {
        TableDataset customers = new TableDataset("c", new TableDataset.Table(null, "ea_customers"));
        Join join = new Join("c", joined, List.of(new JoinCondition("id", joinColumn)));
        CompositeSource fields = new CompositeSource(List.of(new Pair<>("name", new ColumnRef("name", "c", "name"))));
        return new Model(new DatasetSource(new DatasetNode(customers, null, List.of(), List.of(join)), fields));
    }

    @Test
    void unknownTableAndBadJoinAreReported() throws Exception {
        // The tables are dropped first, so a rerun starts from the same empty tables.
        SqlTestServer.execute("DROP TABLE IF EXISTS ea_orders, ea_customers",
                "CREATE TABLE ea_customers (id int PRIMARY KEY, name text)",
                "CREATE TABLE ea_orders (id int PRIMARY KEY, customer_id int)");
        ErrorAnalyzer analyzer = new ErrorAnalyzer(new SqlConnector(SqlTestServer.details()));

        TableDataset orders = new TableDataset("o", new TableDataset.Table(null, "ea_orders"));
        // customer_id exists in ea_orders, so the valid model gives an empty error list.
        assertTrue(analyzer.analyze(model(orders, "customer_id")).isEmpty());

        TableDataset unknown = new TableDataset("x", new TableDataset.Table(null, "ea_no_such_table"));
        DetailedErrorList errors = analyzer.analyze(model(unknown, "id"));
        assertTrue(errors.hasDataReadError(unknown));
        assertEquals(List.of("Unable to read data from table 'ea_no_such_table' referenced by dataset 'x'"),
                errors.getErrorsOfType(DataReadError.class).stream().map(String::valueOf).collect(Collectors.toList()));

        // customer_ref is not a column of ea_orders, so the join condition can't be resolved.
        Model badJoin = model(orders, "customer_ref");
        List<ValidationError> joinErrors = analyzer.analyze(badJoin).getErrorsOfType(JoinConditionError.class);
        assertEquals(List.of("Unable to resolve join conditions for 'c' and 'o'"),
                joinErrors.stream().map(String::valueOf).collect(Collectors.toList()));
    }
}
