package t3.utils.importexport;

/**
 * The placeholders an export file name pattern may hold. The export source is filled when the unit
 * gets its target; date and time when the unit runs (core.PathResolver).
 */
public final class PlaceholderNames {
    public static final String EXPORT_SOURCE = "${exportSource}";
    /**
     * PathResolver takes one clock reading for all of these, so date and time in one path agree.
     */
    public static final String DATE = "${date}";
    public static final String TIME = "${time}";
    public static final String DATETIME = "${datetime}";

    private PlaceholderNames() {
    }
}
