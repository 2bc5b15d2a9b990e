package t3.utils.mongoshell;

/**
 * Versions of the bundled "mongo" shell; AUTO means the version is read from the executable.
 */
public enum ShellVersion {

    /**
     * The user string also names the version's folder of bundled shells; the version string is the
     * full version.
     */
    AUTO("Auto", "auto"),
    V4_0("4.0", "4.0.0"),
    V4_2("4.2", "4.2.0"),
    V4_4("4.4", "4.4.0");

    private final String userString;
    private final String versionString;

    ShellVersion(String userString, String versionString) {
        this.userString = userString;
        this.versionString = versionString;
    }

    public String getUserString() {
        return userString;
    }

    public String getVersionString() {
        return versionString;
    }
}
