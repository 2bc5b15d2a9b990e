/*
 * Names a sampled source, an optional query and projection, and a subFields flag, and turns them
 * into a schema. analyze reads up to the requested number of matching documents through the
 * connection, converts each one and hands the list to the sample-schema builder. Query and
 * projection can be changed between calls, and each call reads them anew.
 */
package t3.schema;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.SampleSchemas;
import t3.utils.connman.Connection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * What a schema explorer analyses: a collection or view, the query and projection that pick its documents, and
 * whether the fields of embedded documents and arrays are taken in.
 */
public class SchemaDescriptor {

    private final Connection connection;
    private final boolean subFields;
    private final String databaseName;
    private final String collectionName;
    private final boolean view;
    /**
     * Query and projection are JSON; null or blank stands for all documents and all fields.
     */
    private String query;
    private String projection;

    /**
     * Private: the two factories fix the view flag, which analyze itself does not read.
     */
    private SchemaDescriptor(final Connection connection, final boolean subFields, final String databaseName,
            final String collectionName, final boolean view) {
        this.connection = connection;
        this.subFields = subFields;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.view = view;
    }

    public static SchemaDescriptor forCollection(final Connection connection, final boolean subFields,
            final String databaseName, final String collectionName) {
        return new SchemaDescriptor(connection, subFields, databaseName, collectionName, false);
    }

    public static SchemaDescriptor forView(final Connection connection, final boolean subFields,
            final String databaseName, final String viewName) {
        return new SchemaDescriptor(connection, subFields, databaseName, viewName, true);
    }

    public String getTitle() {
        return databaseName + "." + collectionName;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public void setProjection(final String projection) {
        this.projection = projection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public boolean isView() {
        return view;
    }

    /** The schema of up to sampleSize documents that the query picks: every field seen, with its types. */
    public SourceCollection analyze(final int sampleSize) {
        // The sampled documents are all held in memory at once. Malformed query or projection JSON
        // throws from parse before any read is made.
        final List<Document> documents = connection.getDatabase(databaseName).getCollection(collectionName)
                .find(parse(query)).projection(parse(projection)).limit(sampleSize).into(new java.util.ArrayList<>());
        // The same subFields flag fills both of the next two arguments.
        return SampleSchemas.fromDocuments(collectionName,
                documents.stream().map(DocumentConverter::convert).collect(Collectors.toList()), subFields, subFields,
                false);
    }

    private static Document parse(final String json) {
        // An empty document matches every document as a filter and keeps every field as a
        // projection.
        return json == null || json.isBlank() ? new Document() : Document.parse(json);
    }
}
