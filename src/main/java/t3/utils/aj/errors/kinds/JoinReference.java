/*
 * Marks errors tied to a join and exposes the joined dataset's name.
 */
package t3.utils.aj.errors.kinds;

public interface JoinReference {
    String getJoinedDatasetName();
}
