/*
 * Turns the first find statement in a shell text into a FindQueryBuilder. The text is split into
 * statements, and the first one QueryAnalyzer accepts is converted to its operation model. Its
 * find, sort, skip and limit calls are then copied in order onto a new builder for the same
 * database and collection.
 */
package t3.utils.parsing;

import java.util.List;

import org.bson.Document;

import t3.utils.exceptions.ParseException;
import t3.utils.operation.model.MethodCall;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.shell.parse.ParsedCommand;
import t3.utils.shell.parse.QueryAnalyzer;
import t3.utils.shell.parse.Statement;

/**
 * Reads a find statement of the shell, such as
 * <code>db.users.find({ age: 30 }, { name: 1 }).sort({ name: 1 }).skip(5).limit(10)</code>.
 */
public final class QueryParser {

	private QueryParser() {
	}

	/** The query of the first find statement in the text, or null when the text holds none. */
	public static FindQueryBuilder parse(String text) throws ParseException {
		for (Statement statement : (List<Statement>) ParsedCommand.parseInternal(text, false, false).getStatements()) {
			if (QueryAnalyzer.isFindStatement(statement.getStatement())) {
				t3.utils.operation.model.FindQueryBuilder find =
						(t3.utils.operation.model.FindQueryBuilder) new QueryAnalyzer().toOperation(statement.getStatement()).create();
				FindQueryBuilder query = FindQueryBuilder.create(find.getDatabaseName(), find.getCollectionName());
				// Calls are applied in their written order, and any call other than these four is
				// ignored. A find with no arguments leaves an empty filter and no projection.
				for (MethodCall call : find.getCalls()) {
					Object[] arguments = call.getArguments();
					if (call.getName().equals("find"))
						query.setQuery(arguments.length > 0 ? (Document) arguments[0] : null, arguments.length > 1 ? (Document) arguments[1] : null);
					else if (call.getName().equals("sort"))
						query.setSort((Document) arguments[0]);
					else if (call.getName().equals("skip"))
						query.setSkip(((Number) arguments[0]).intValue());
					else if (call.getName().equals("limit"))
						query.setLimit(((Number) arguments[0]).intValue());
				}
				return query;
			}
		}
		// Reached for empty text, or for text that holds no find statement.
		return null;
	}
}
