/*
 * Reasons a licence can or cannot be used, each with the title shown to the user; each predicate
 * tests one constant.
 */
package t3.common.lic;

/**
 * Why a licence can or cannot be used. Only VALID allows use.
 */
public enum LicenseStatus {
    VALID("Valid"),
    EXPIRED("Expired"),
    /**
     * Given to a non-subscription standalone key whose expiration date falls before this program's
     * release date.
     */
    UPDATES_EXPIRED("Not valid for this version"),
    NOT_YET_VALID("Not yet valid"),
    TOKEN_EXPIRED("License information out of date"),
    OVER_COMPUTER_LIMIT("Used on too many computers"),
    NO_SEAT("No seat assigned"),
    NONE("No license");

    private final String title;

    LicenseStatus(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        return this == VALID;
    }

    public boolean isExpired() {
        return this == EXPIRED;
    }

    public boolean isOverComputerLimit() {
        return this == OVER_COMPUTER_LIMIT;
    }

    public boolean hasNoSeat() {
        return this == NO_SEAT;
    }
}
