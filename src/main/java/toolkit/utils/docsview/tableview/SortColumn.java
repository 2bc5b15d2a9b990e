/*
 * Kinds of column a sort can target, with a predicate for each kind. ArrayValue answers true to
 * both isDataColumn and isArrayValueColumn.
 */
package toolkit.utils.docsview.tableview;

import t3.utils.ColumnKind;

public enum SortColumn implements ColumnKind {
	DocumentId,
	ArrayIndex,
	ArrayValue,
	Data,
	;

	public boolean isIdColumn() {
		return this == DocumentId;
	}

	public boolean isArrayIndex() {
		return this == ArrayIndex;
	}

	public boolean isDataColumn() {
		return this == Data || this == ArrayValue;
	}

	public boolean isArrayValueColumn() {
		return this == ArrayValue;
	}
}
