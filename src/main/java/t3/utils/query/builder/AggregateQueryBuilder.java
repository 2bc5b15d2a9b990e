/*
 * Holds what an aggregation run needs. The target database and collection are fixed at creation,
 * and the pipeline stages are kept in order. The driver options, the collation and the connection
 * stay null until they are set.
 */
package t3.utils.query.builder;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.connman.Connection;

/**
 * An aggregation pipeline on one collection with its options and the connection it runs on.
 */
public class AggregateQueryBuilder {

    private final String database;
    private final String collection;
    /**
     * Stages run in the order addStage appends them.
     */
    private final List<Document> stages = new ArrayList<>();
    private AggregationOptions options;
    private BsonValue collation;
    private Connection connection;

    /**
     * Instances are made only through create.
     */
    private AggregateQueryBuilder(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public static AggregateQueryBuilder create(String database, String collection) {
        return new AggregateQueryBuilder(database, collection);
    }

    public void addStage(Document stage) {
        stages.add(stage);
    }

    public void setOptions(AggregationOptions options) {
        this.options = options;
    }

    public void setCollation(BsonValue collation) {
        this.collation = collation;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Returns the live list, so changes made through it alter this builder's pipeline.
     */
    public List<Document> getStages() {
        return stages;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    public BsonValue getCollation() {
        return collation;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        // Shows only the namespace and the stages; options, collation and connection are left out.
        return "AggregateQueryBuilder{" + database + "." + collection + ", stages=" + stages + '}';
    }
}
