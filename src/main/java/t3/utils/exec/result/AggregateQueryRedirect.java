/*
 * Wraps a shell result whose query was recognised as an aggregation. It rebuilds that query as an
 * aggregate query builder bound to the given connection, which callers read through
 * getAggregateQuery. The constructor builds the query from the parsed database, collection,
 * options, collation and pipeline, and only then attaches the connection.
 */
package t3.utils.exec.result;

import com.mongodb.AggregationOptions;


import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AggregationHelper;
import t3.utils.ExecutionException;
import t3.utils.connman.Connection;
import t3.utils.query.builder.AggregateQueryBuilder;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;

public class AggregateQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    private final AggregateQueryBuilder aggregateQuery;

    public AggregateQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, Connection connection, AggregateQueryInfo aggregateQueryInfo) throws ExecutionException {
        super(shellOutput);
        this.shellCommand = shellCommand;

        // An ExecutionException declared by buildAggregateQuery propagates out of the constructor,
        // so no redirect is created without its query.
        this.aggregateQuery = buildAggregateQuery(aggregateQueryInfo);
        aggregateQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public AggregateQueryBuilder getAggregateQuery() {
        return aggregateQuery;
    }

    /**
     * Options and collation are read from the same options document, and the pipeline stages are
     * added in their original order.
     */
    private static AggregateQueryBuilder buildAggregateQuery(AggregateQueryInfo aggregateQueryInfo) throws ExecutionException {
        AggregateQueryBuilder result = AggregateQueryBuilder.create(aggregateQueryInfo.getDatabase(), aggregateQueryInfo.getCollection());

        Document options = aggregateQueryInfo.getOptions();
        AggregationOptions aggregationOptions = AggregationHelper.getAggregationOptions(options);
        // A missing collation becomes null rather than an empty Optional and is passed to
        // setCollation as is.
        BsonValue collation = AggregationHelper.getCollation(options).orElse(null);

        result.setOptions(aggregationOptions);
        result.setCollation(collation);

        for (Document stage : aggregateQueryInfo.getPipeline()) {
            // A stage with no keys is only logged; it is still added below, so the builder gets
            // exactly as many stages as the query info holds.
            if (!stage.keySet().iterator().hasNext())
                Logger.error("Aggregate redirect query stage is empty: " + stage);

            result.addStage(stage);
        }

        return result;
    }

    @Override
    public String toString() {
        return "AggregateQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", aggregateQuery=" + aggregateQuery +
                "} " + super.toString();
    }
}
