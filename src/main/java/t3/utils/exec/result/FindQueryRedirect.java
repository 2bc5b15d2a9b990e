/*
 * Wraps a shell result whose query was recognised as a find, and rebuilds it as a find query
 * builder bound to the given connection. The constructor copies the parsed query info into a fresh
 * builder and then sets the connection. Filter, projection, skip and limit are copied in every
 * case, while sort and the optional settings are applied only when present.
 */
package t3.utils.exec.result;

import t3.utils.connman.Connection;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.shell.FindQueryInfo;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;

public class FindQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    private final FindQueryBuilder findQuery;

    public FindQueryRedirect(ShellCommand shellCommand, ShellOutput shellOutput, Connection connection, FindQueryInfo findQueryInfo) {
        super(shellOutput);
        this.shellCommand = shellCommand;

        this.findQuery = buildFindQuery(findQueryInfo);
        findQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public FindQueryBuilder getFindQuery() {
        return findQuery;
    }

    private static FindQueryBuilder buildFindQuery(FindQueryInfo findQueryInfo) {
        FindQueryBuilder result = FindQueryBuilder.create(findQueryInfo.getDatabase(), findQueryInfo.getCollection());

        result.setQuery(findQueryInfo.getFilter(), findQueryInfo.getProjection());
        // A null or empty sort is not passed on, so setSort is never called with it.
        if (findQueryInfo.getSort() != null && !findQueryInfo.getSort().isEmpty())
            result.setSort(findQueryInfo.getSort());

        // Skip and limit are copied unconditionally, whatever values the query info holds.
        result.setSkip(findQueryInfo.getSkip());
        result.setLimit(findQueryInfo.getLimit());

        // Each optional setting is applied only when its Optional holds a value. Collation and
        // read preference go through the builder's apply overloads rather than a setter.
        findQueryInfo.getHint().ifPresent(result::setHint);
        findQueryInfo.getMaxTime().ifPresent(result::setMaxTime);
        findQueryInfo.getComment().ifPresent(result::setComment);
        findQueryInfo.getBatchSize().ifPresent(result::setBatchSize);
        findQueryInfo.getCollation().ifPresent(result::apply);
        findQueryInfo.getReadPreference().ifPresent(result::apply);
        findQueryInfo.getMin().ifPresent(result::setMin);
        findQueryInfo.getMax().ifPresent(result::setMax);
        findQueryInfo.getReturnKey().ifPresent(result::setReturnKey);
        findQueryInfo.getShowRecordId().ifPresent(result::setShowRecordId);

        return result;
    }

    @Override
    public String toString() {
        return "FindQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", findQuery=" + findQuery +
                "} " + super.toString();
    }
}
