package t3.common.account;

/**
 * The signed-in account as the licence server named it.
 */
public class AccountInfo {

    /**
     * Sign-in stores an empty string when the server's reply lacks the field.
     */
    private final String displayName;
    private final String email;

    public AccountInfo(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
