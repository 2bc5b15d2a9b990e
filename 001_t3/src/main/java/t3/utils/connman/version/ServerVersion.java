package t3.utils.connman.version;

import java.util.List;

/**
 * A MongoDB server version, compared by major and minor number.
 */
public final class ServerVersion implements Comparable<ServerVersion> {

    private final int major;
    private final int minor;

    private ServerVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static ServerVersion of(int major, int minor) {
        return new ServerVersion(major, minor);
    }

    /** From the "versionArray" of the server's buildInfo reply. */
    public static ServerVersion of(List<Integer> versionArray) {
        return new ServerVersion(versionArray.get(0), versionArray.size() > 1 ? versionArray.get(1) : 0);
    }

    @Override
    public int compareTo(ServerVersion other) {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }

}
