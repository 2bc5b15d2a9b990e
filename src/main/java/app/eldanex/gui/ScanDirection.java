/*
 * Scan directions for a collection-scan hint. toString returns each constant's display text and
 * fromString maps that text back.
 */
package app.eldanex.gui;

enum ScanDirection {
    
    NATURAL("Natural order"),
    
    REVERSE("Reverse order");
    
    private final String displayValue;
    
    private ScanDirection(String displayValue) {
        this.displayValue = displayValue;
    }
    
    @Override
    public String toString() {
        return displayValue;
    }
    
    /**
     * Matches the exact display text, for example "Reverse order" gives REVERSE.
     */
    public static ScanDirection fromString(String displayValue) {
        if (NATURAL.toString().equals(displayValue)) {
            return NATURAL;
        } else if (REVERSE.toString().equals(displayValue)) {
            return REVERSE;
        } else {
            // Any other text, including null, gives null instead of an exception.
            return null;
        }
    }
}
