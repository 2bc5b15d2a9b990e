/*
 * Holds the database and collection of a query described by a BSON Document; fromDocument picks
 * FindQueryInfo or AggregateQueryInfo from the type field and reads values from the data
 * subdocument. Typed reads go through invokeOrThrow, so a wrongly typed value surfaces as
 * InvalidQueryException with a readable message.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

import t3.utils.ExecutionException;
import t3.utils.ThrowingSupplier;

public abstract class ShellQuery
{
	private final String database;
	private final String collection;

	ShellQuery(String database, String collection)
	{
		this.database = database;
		this.collection = collection;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getCollection()
	{
		return collection;
	}

	/**
	 * Any exception from the supplier, such as a ClassCastException, is replaced by an
	 * InvalidQueryException carrying only the given message.
	 */
	private static  Object invokeOrThrow(ThrowingSupplier f, String message) throws InvalidQueryException
	{
		try
		{
			return f.get();
		}
		catch (Exception e)
		{
			throw new InvalidQueryException(message);
		}
	}

	public static ShellQuery fromDocument(Document doc) throws InvalidQueryException, ExecutionException
	{
		if (doc == null)
		{
			return null;
		}
		ShellQuery info = null;
		if (doc.get("type").equals("find"))
		{
			Document execInfo = (Document) doc.get("data");
			// skip and limit must be stored as doubles and are rounded, so 10.6 becomes 11; a
			// missing value fails unboxing and is reported the same way.
			info = new FindQueryInfo(
					execInfo.getString("database"),
					execInfo.getString("collection"),
					(Document) invokeOrThrow(() -> (Document) execInfo.get("query"), "Query's selection filter must be an object."),
					(Document) invokeOrThrow(() -> (Document) execInfo.get("fields"), "Query's projection parameter must be an object."),
					(Document) invokeOrThrow(() -> (Document) execInfo.get("sort"), "Query's sort parameter must be an object."),
					(Integer)  invokeOrThrow(() -> (int)Math.round( execInfo.getDouble("skip") ), "The starting point of the result set ('skip') must be a number."),
					(Integer)  invokeOrThrow(() -> (int)Math.round( execInfo.getDouble("limit") ), "The maximum number of returned results ('limit') must be a number.")
			);
			((FindQueryInfo) info).readOptions(execInfo);
		}
		else if (doc.get("type").equals("aggregate"))
		{
			Document execInfo = (Document) doc.get("data");
			info = new AggregateQueryInfo(
					(String) execInfo.get("database" ),
					(String) execInfo.get("collection"),
					(List<Document>)invokeOrThrow(() -> execInfo.getList("pipeline", Document.class), "Each element of the 'pipeline' array must be an object."),
					(Document)invokeOrThrow(() -> (Document)execInfo.get("options"), "Aggregate options argument must be an object.")
			);
		}


		// Null comes back for a null document and for any type other than find or aggregate.
		return info;
	}
}
