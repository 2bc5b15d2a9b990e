/*
 * Walks a Model's source tree from its root and gathers validation errors into one list.
 * collectSource dispatches on the source type. Dataset sources build a scope that maps dataset
 * names to Datasets, checking readability, the node's own join and each further join as datasets
 * enter it, and then pass a copy of that scope to the next source. Column references are checked
 * against the scope and against column metadata from the analyzer's provider. Errors are appended
 * to a field, so calling collect twice on one instance adds duplicates to the same list.
 */
package t3.utils.aj.errors;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.ColumnResolver;
import t3.utils.datamodel.CompositeSource;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.DatasetNode;
import t3.utils.datamodel.DatasetPlaceholder;
import t3.utils.datamodel.DatasetSource;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Model;
import t3.utils.datamodel.QueryDataset;
import t3.utils.datamodel.Source;
import t3.utils.datamodel.TableDataset;
import t3.utils.aj.errors.kinds.DataReadError;
import t3.utils.aj.errors.kinds.JoinConditionError;
import t3.utils.aj.errors.kinds.MissingColumnError;
import t3.utils.aj.errors.kinds.PlaceholderReadError;
import t3.utils.aj.errors.kinds.SourceDatasetError;
import t3.utils.aj.errors.kinds.UnresolvedDatasetError;
import t3.utils.aj.errors.kinds.UnresolvedJoinError;

class ErrorCollector {

    final ErrorAnalyzer analyzer;
    /**
     * Shared output of every check; collect returns this list itself, not a copy.
     */
    private final List errors;
    private final ColumnResolver resolver;
    private final Model model;

    ErrorCollector(ErrorAnalyzer analyzer, Model model) {
        this.analyzer = analyzer;
        this.errors = new ArrayList<>();
        this.model = model;
        this.resolver = new ColumnResolver(this.model);
    }

    public List collect() {
        // The root starts with no datasets in scope; this empty map is never written to, because
        // collectDataset copies it before adding anything.
        collectSource(model.getRootSource(), Collections.emptyMap());
        return errors;
    }

    /**
     * Sources of any other kind add no errors and are not descended into.
     */
    private void collectSource(Source source, Map datasets) {
        if (source instanceof DatasetSource) {
            collectDataset((DatasetSource)source, datasets);
        } else if (source instanceof CompositeSource) {
            collectComposite((CompositeSource)source, datasets);
        } else if (source instanceof ColumnRef) {
            checkColumn((ColumnRef)source, datasets);
        }
    }

    private void collectDataset(DatasetSource source, Map datasets) {
        // Copying keeps datasets added here out of the caller's map, so siblings in a composite
        // don't see each other's datasets.
        Map scope = new HashMap(datasets);
        DatasetNode node = source.getNode();

        // Ensure the left dataset name can be resolved in the current context
        if (resolver.resolve(node) != null && !scope.containsKey(node.getLeftDatasetName())) {
            // Raised only when the resolver returns non-null for the node; when the scope is
            // empty, as at the root, the name is always absent here.
            errors.add(new UnresolvedDatasetError(node, node.getLeftDatasetName()));
        }

        // Check datasource readability before we add it to the list of availables datasets
        if (checkReadable(node.getDataset())) {
            // An unreadable dataset stays out of scope, so later joins and columns that name it
            // fail their own checks too, and one cause yields several errors.
            scope.put(node.getDataset().getName(), node.getDataset());
        }

        // Runs after the node's dataset has entered scope, because checkJoinConditions needs both
        // names present; a node with no left dataset name passes.
        if (!checkDatasetJoin(node, scope)) {
            errors.add(new UnresolvedJoinError(node));
        }

        // Joins are checked in order against a growing scope. A join's left side may name the
        // node's dataset or any readable dataset joined before it, but not one joined later.
        for (Join join : node.getJoins()) {

            if (!scope.containsKey(join.getLeftDatasetName())) { // ensure the left dataset name can be resolved in the current context
                errors.add(new UnresolvedDatasetError(node, join.getLeftDatasetName()));
            }

            // Check dataset readability before we add it to the list of available datasets
            Dataset joinedDataset = join.getRightDataset();
            // Must come before checkJoin, which looks up the right dataset by name in scope.
            if (checkReadable(joinedDataset)) {
                scope.put(joinedDataset.getName(), joinedDataset);
            }

            if (!checkJoin(join, scope)) {
                // The error's source is the join, not the node, and that is the object
                // DetailedErrorList.hasJoinConditionError looks up.
                errors.add(new JoinConditionError(node, join));
            }
        }

        if (source.getNode() != null) {
            // The next source receives its own copy, so its additions never reach this scope.
            collectSource(source.getNextSource(), new HashMap(scope));
        }
    }

    /**
     * An unknown dataset and a null or empty column name both yield only a SourceDatasetError; the
     * early return stops a MissingColumnError from being added for the same column.
     */
    private void checkColumn(ColumnRef column, Map datasets) {
        // Check the dataset reference
        String datasetName = column.getReference().getDatasetName();
        if (!datasets.containsKey(datasetName) || Strings.isNullOrEmpty(column.getReference().getColumnName())) { // unknown dataset reference
            errors.add(new SourceDatasetError(column));
            return;
        }

        try {
            Dataset dataset = (Dataset) datasets.get(datasetName);
            // Any exception from this lookup is logged and reported as a MissingColumnError.
            List columns = analyzer.metadataProvider.getColumns(dataset);
            if (!columns.contains(column.getReference().getColumnName())) {
                errors.add(new MissingColumnError(column));
            }
        } catch (Exception e) {
            Logger.error("An error occurred while fetching SQL metadata", e);
            errors.add(new MissingColumnError(column));
        }
    }

    private void collectComposite(CompositeSource composite, Map datasets) {
        // Every child is checked against the same incoming scope, so a dataset made available
        // inside one child is not visible to the next.
        for (Pair<String, Source> pair : composite.getSources()) {
            collectSource(pair.getValue(), datasets);
        }
    }

    /**
     * Returns whether the dataset may enter scope. Placeholders never can; table and query
     * datasets can when fetching their columns doesn't throw, and those columns are discarded. Any
     * other Dataset type passes unchecked. Each failure adds exactly one error, whose source is
     * the dataset.
     */
    private boolean checkReadable(Dataset dataset) {
        if (dataset instanceof DatasetPlaceholder) {
            errors.add(new PlaceholderReadError((DatasetPlaceholder)dataset));
            return false;
        } else if (dataset instanceof TableDataset) {
            TableDataset tableDataset = (TableDataset)dataset;
            try {
                analyzer.metadataProvider.getColumns(tableDataset);
            } catch (Exception e) {
                errors.add(new DataReadError(tableDataset));
                return false;
            }
        } else if (dataset instanceof QueryDataset) {
            QueryDataset queryDataset = (QueryDataset)dataset;
            try {
                analyzer.metadataProvider.getColumns(queryDataset);
            } catch (Exception e) {
                errors.add(new DataReadError(queryDataset));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when there is no left dataset name. It returns false when either name is out of
     * scope or no conditions are given. Otherwise it is true only if every condition's left column
     * is among the left dataset's columns and its right column among the right's.
     */
    private boolean checkJoinConditions(String leftDatasetName, String rightDatasetName, List<JoinCondition> joinConditions, Map datasets) {

        if (leftDatasetName == null) {
            return true;
        }

        // Ensure the left dataset name can be resolved in the current context
        if (!datasets.containsKey(leftDatasetName)) {
            return false;
        }

        // Ensure the right dataset name can be resolved in the current context
        if (!datasets.containsKey(rightDatasetName)) {
            return false;
        }

        // Check the joined columns against datasource metadata
        List leftColumns = new ArrayList();
        List rightColumns = new ArrayList();
        // If a lookup throws, the lists keep only what was added before it, so a failed left
        // lookup leaves both empty; the affected conditions then fail instead of the exception
        // escaping.
        try {
            leftColumns.addAll(analyzer.metadataProvider.getColumns((Dataset) datasets.get(leftDatasetName)));
            rightColumns.addAll(analyzer.metadataProvider.getColumns((Dataset) datasets.get(rightDatasetName)));
        } catch (Exception e) {
            Logger.error("An error occurred while fetching SQL metadata", e);
        }

        if (joinConditions == null || joinConditions.isEmpty()) {
            return false;
        }

        // Example: conditions [(id, a_id)] with left columns [id, name] and right columns [a_id]
        // give true; if the right lookup had thrown, the right list would be empty and the result
        // false.
        return joinConditions.stream().allMatch(join -> rightColumns.contains(join.getRightColumn()) && leftColumns.contains(join.getLeftColumn()));
    }

    private boolean checkJoin(Join join, Map datasets) {
        // The right side is the joined dataset's own name, so that dataset must already be in
        // scope when checkJoin runs.
        return checkJoinConditions(join.getLeftDatasetName(), join.getRightDataset().getName(), join.getConditions(), datasets);
    }

    private boolean checkDatasetJoin(DatasetNode node, Map datasets) {
        return checkJoinConditions(node.getLeftDatasetName(), node.getDataset().getName(), node.getConditions(), datasets);
    }

}
