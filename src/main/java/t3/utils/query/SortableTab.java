package t3.utils.query;

/**
 * A collection tab whose map function, sort and limit carry over into a new map-reduce screen.
 */
public interface SortableTab {

    String getMapFunction();

    String getSort();

    /**
     * The tab's limit, carried over with its sort.
     */
    int getLimit();
}
