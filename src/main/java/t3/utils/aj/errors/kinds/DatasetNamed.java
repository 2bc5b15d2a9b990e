/*
 * Marks errors that name a dataset, so lookups can match them by that name.
 */
package t3.utils.aj.errors.kinds;

public interface DatasetNamed {
    String getDatasetName();
}
