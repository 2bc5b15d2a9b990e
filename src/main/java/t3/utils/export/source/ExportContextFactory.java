/*
 * Builds the cursor contexts that sources read through, either for a preview capped at five
 * documents or for an export. It also lists the databases and collections that connection and
 * database sources walk. Both find and aggregate apply the incremental settings: documents come in
 * ascending order of the incremental field and, when the resume point names that field, only
 * documents past it are read. The driver iterables are built inside suppliers handed to
 * CursorContext, not when the context is made.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.google.common.base.Strings;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import t3.utils.connman.client.ClientConnection;
import t3.utils.export.ExportSettings;
import t3.utils.importexport.EncryptedField;
import t3.utils.importexport.SettingsProvider;
import t3.utils.importexport.core.cursor.CursorContext;

/**
 * Makes the cursor contexts a source reads through, for a preview (a few documents) or for an
 * export. An incremental unit reads its documents in the order of its incremental field, from the
 * one after the resume point on.
 */
public class ExportContextFactory {

    private static final int PREVIEW_SIZE = 5;

    private final ClientConnection handle;
    private final ExportSettings.SourceOptions sourceOptions;
    private final boolean preview;
    private final String incrementalField;
    private final EncryptedField resumePoint;

    private ExportContextFactory(ClientConnection handle, ExportSettings.SourceOptions sourceOptions, boolean preview,
                                 boolean incremental, String incrementalField, EncryptedField resumePoint) {
        this.handle = handle;
        this.sourceOptions = sourceOptions;
        this.preview = preview;
        // Incremental reading turned off, or a blank field name, leaves null here, which disables
        // both the resume filter and the forced sort.
        this.incrementalField = incremental && !Strings.isNullOrEmpty(incrementalField) ? incrementalField : null;
        this.resumePoint = resumePoint;
    }

    public static ExportContextFactory forPreview(ClientConnection handle, ExportSettings.SourceOptions sourceOptions,
                                                  ExportSettings.TargetOptions targetOptions, boolean incremental,
                                                  String incrementalField, EncryptedField resumePoint) {
        return new ExportContextFactory(handle, sourceOptions, true, incremental, incrementalField, resumePoint);
    }

    public static ExportContextFactory forExport(ClientConnection handle, ExportSettings.SourceOptions sourceOptions,
                                                 ExportSettings.TargetOptions targetOptions, boolean masked,
                                                 boolean useLocales, boolean incremental, String incrementalField,
                                                 EncryptedField resumePoint) {
        return new ExportContextFactory(handle, sourceOptions, false, incremental, incrementalField, resumePoint);
    }

    public List<String> getDatabaseNames() {
        // The system databases admin, local and config are dropped, and the rest keep the order
        // the server returns.
        return handle.getClient().listDatabaseNames().into(new ArrayList<>()).stream()
                .filter(name -> !List.of("admin", "local", "config").contains(name)).collect(Collectors.toList());
    }

    public List<String> getCollectionNames(String database) {
        // Names starting with system. are dropped and the rest are sorted, so [orders,
        // system.views, accounts] becomes [accounts, orders].
        return handle.getDatabase(database).listCollectionNames().into(new ArrayList<>()).stream()
                .filter(name -> !name.startsWith("system.")).sorted().collect(Collectors.toList());
    }

    public CursorContext find(String name, String database, String collection, Bson filter, Bson projection,
                              Bson sort, int skip, int limit) {
        Bson resumeFilter = resumeFilter();
        // The query is either filter alone, the resume filter alone, both joined under $and, or
        // null to read everything.
        Bson query = resumeFilter == null ? filter : filter == null ? resumeFilter : Filters.and(filter, resumeFilter);
        // An incremental field replaces the source's own sort entirely, in ascending order to
        // match the $gt resume filter.
        Bson order = incrementalField == null ? sort : Sorts.ascending(incrementalField);
        // In a preview, limit 3 gives 3, limit 20 gives 5 and limit 0 (none) gives 5. An export
        // keeps the limit, and 0 means no limit to the driver.
        int max = preview ? (limit > 0 ? Math.min(limit, PREVIEW_SIZE) : PREVIEW_SIZE) : limit;
        MongoCollection<Document> documents = handle.getDatabase(database).getCollection(collection);
        // The count supplier counts every document that matches the query, before skip, limit and
        // the preview cap are applied.
        return new CursorContext(name, database + "." + collection, () -> {
            FindIterable<Document> found = query == null ? documents.find() : documents.find(query);
            return found.projection(projection).sort(order).skip(skip).limit(max)
                    .noCursorTimeout(sourceOptions.isCursorTimeoutDisabled());
        }, () -> query == null ? documents.countDocuments() : documents.countDocuments(query));
    }

    public CursorContext aggregate(String name, String database, String collection, List<? extends Bson> pipeline,
                                   Boolean allowDiskUse) {
        // The pipeline is copied so that the stages appended below never change the caller's list.
        List<Bson> stages = new ArrayList<>(pipeline);
        Bson resumeFilter = resumeFilter();
        if (resumeFilter != null) {
            // The resume match, the incremental sort and the preview limit are appended after the
            // user's stages, in that order, so they act on the pipeline's output.
            stages.add(Aggregates.match(resumeFilter));
        }
        if (incrementalField != null) {
            stages.add(Aggregates.sort(Sorts.ascending(incrementalField)));
        }
        if (preview) {
            stages.add(Aggregates.limit(PREVIEW_SIZE));
        }
        MongoCollection<Document> documents = handle.getDatabase(database).getCollection(collection);
        // The count supplier gives -1, since the size of an aggregation result is not computed in
        // advance.
        return new CursorContext(name, database + "." + collection, () -> {
            AggregateIterable<Document> result = documents.aggregate(stages);
            return result.allowDiskUse(allowDiskUse);
        }, () -> -1L);
    }

    /**
     * The documents after the resume point, or null to read from the start.
     */
    private Bson resumeFilter() {
        // Reading starts over when the resume point was saved for another field, for example a
        // point on updatedAt while the incremental field is now createdAt.
        if (incrementalField == null || resumePoint == null || !incrementalField.equals(resumePoint.getFieldName())) {
            return null;
        }
        // The comparison is strictly greater, so the document at the resume point is not read
        // again; SettingsProvider.parseValue turns the stored value back into a comparable value.
        return Filters.gt(incrementalField, SettingsProvider.parseValue(resumePoint.getFieldValue()));
    }
}
