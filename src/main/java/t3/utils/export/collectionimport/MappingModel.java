package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.export.ColumnType;

/**
 * The rows of the CSV tab's mapping table: per named column its header name, the name it is
 * imported under and its type (the flags are kept by the tab). Row i stands for the tab's i-th
 * field pair.
 */
class MappingModel {

    /**
     * fields, columns and types are indexed in parallel, so all three must hold an entry for every
     * row index.
     */
    final List fields;
    final List columns;
    final ColumnType[] types;

    MappingModel(List fields, List columns, ColumnType[] types, Boolean[] flags) {
        // The lists and array are stored as given, not copied, so row edits land in the caller's
        // own collections.
        this.fields = fields;
        this.columns = columns;
        this.types = types;
    }

    Row getRow(int index) {
        // Each call makes a new Row that holds only the index; rows for the same index read and
        // write the same data.
        return new Row(index);
    }

    /**
     * One mapping row; its edits are written into the model's lists and arrays.
     */
    final class Row {

        final int index;

        Row(int index) {
            this.index = index;
        }

        MappingModel getModel() {
            return MappingModel.this;
        }

        String getField() {
            // An index outside the lists throws IndexOutOfBoundsException.
            return (String) fields.get(index);
        }

        String getColumn() {
            return (String) columns.get(index);
        }

        void setColumn(String name) {
            columns.set(index, name);
        }

        ColumnType getType() {
            return types[index];
        }

        void setType(ColumnType type) {
            types[index] = type;
        }
    }
}
