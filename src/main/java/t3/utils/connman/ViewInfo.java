package t3.utils.connman;

/**
 * A MongoDB view: its name and the collection or view it reads from.
 */
public class ViewInfo {

    /**
     * The constructor takes any values, null included.
     */
    public final String name;
    public final String viewOn;

    public ViewInfo(String name, String viewOn) {
        this.name = name;
        this.viewOn = viewOn;
    }

}
