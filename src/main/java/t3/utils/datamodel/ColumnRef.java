package t3.utils.datamodel;

/**
 * A value read from a column of a dataset in scope.
 */
public class ColumnRef implements Source {

    private final String name;
    private final Reference reference;

    public ColumnRef(String name, String datasetName, String columnName) {
        this.name = name;
        // The reference is fixed when the ref is built; neither it nor the name can change later.
        this.reference = new Reference(datasetName, columnName);
    }

    public String getName() {
        return name;
    }

    public Reference getReference() {
        return reference;
    }

    /**
     * The dataset and column a reference points at.
     */
    public static class Reference {

        /**
         * The dataset's name, as Dataset.getName gives it.
         */
        private final String datasetName;
        private final String columnName;

        /**
         * Package-private: only classes of this package build a Reference.
         */
        Reference(String datasetName, String columnName) {
            this.datasetName = datasetName;
            this.columnName = columnName;
        }

        public String getDatasetName() {
            return datasetName;
        }

        public String getColumnName() {
            return columnName;
        }
    }
}
