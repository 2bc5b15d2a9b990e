/*
 * Holds a reported aggregate call's pipeline and options beside the database and collection that
 * ShellQuery keeps; the package-private constructor lets only code in this package build one.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

/**
 * An aggregate call that the shell reported instead of running it.
 */
public final class AggregateQueryInfo extends ShellQuery {

    private final List<Document> pipeline;
    private final Document options;

    AggregateQueryInfo(String database, String collection, List<Document> pipeline, Document options) {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }
}
