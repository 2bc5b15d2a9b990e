/*
 * Sort directions, each with a persisted name and an SWT sort value that is passed through
 * UiUtils.correctSortDirection before it is returned.
 */
package toolkit.utils.docsview.tableview;

import java.util.Arrays;

import t3.utils.swt.UiUtils;

public enum SortDirection {
    Natural("natural",      0),
    Ascending("ascending",  128),
    Descending("descending", 1024),
    ;
    private final String name;
    private final int inaccurateSwtSortDirection;

    SortDirection(String name, int swtSortDirection) {
        this.name = name;
        this.inaccurateSwtSortDirection = swtSortDirection;
    }

    public String getName() {
        return name;
    }

    public int getSwtSortDirectionCorrected() {
        return UiUtils.correctSortDirection(inaccurateSwtSortDirection);
    }

    /**
     * Matching is exact and case-sensitive: "descending" gives Descending, but "Descending", an
     * unknown name or null gives Natural.
     */
    public static SortDirection fromName(String name) {
        return Arrays.stream(SortDirection.values())
                .filter(ret -> ret.getName().equals(name))
                .findFirst()
                .orElse(SortDirection.Natural);
    }
}
