package t3.utils.datamodel;

/**
 * A part of a data model's source tree: a dataset with its joins, a composite of named parts, or
 * a reference to a column.
 */
public interface Source {
}
