package t3.utils;

/**
 * The editions a licence can grant, lowest first. NONE is the edition of no licence at all.
 */
public enum Edition {
    /**
     * Keep the constants in rising order; a new edition goes at its rank.
     */
    NONE("Unlicensed"),
    BASIC("Basic"),
    PRO("Pro"),
    ULTIMATE("Ultimate"),
    ENTERPRISE("Enterprise");

    private final String displayString;

    Edition(String displayString) {
        this.displayString = displayString;
    }

    public String displayString() {
        return displayString;
    }

    public String getFullAppDisplayString() {
        // For example the licence's product name followed by " Pro".
        return LicenseChecker.getName() + " " + displayString;
    }
}
