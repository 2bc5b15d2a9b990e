/*
 * Names the two data sides, source and target, each with a lowercase label that toString returns.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.events;

public enum DataSide {

    SOURCE("source"), TARGET("target");

    private final String description;

    DataSide(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Printing or concatenating a constant yields "source" or "target" rather than SOURCE or
        // TARGET.
        return description;
    }
}
