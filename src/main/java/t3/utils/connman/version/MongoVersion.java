package t3.utils.connman.version;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MongoDB version (of a server, a shell or a tool): major, minor and patch number.
 */
public final class MongoVersion implements Comparable<MongoVersion> {

    /**
     * Major and minor are required, patch is optional: "4.2" gives 4.2.0.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private final int major;
    private final int minor;
    private final int patch;

    private MongoVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static MongoVersion of(int major, int minor) {
        return new MongoVersion(major, minor, 0);
    }

    public static MongoVersion of(int major, int minor, int patch) {
        return new MongoVersion(major, minor, patch);
    }

    /** From the "versionArray" of a server's buildInfo reply. */
    public static MongoVersion of(List<Integer> versionArray) {
        // Missing parts are 0: [4, 2] gives 4.2.0. An empty list throws IndexOutOfBoundsException.
        return new MongoVersion(versionArray.get(0), versionArray.size() > 1 ? versionArray.get(1) : 0,
            versionArray.size() > 2 ? versionArray.get(2) : 0);
    }

    /** The first version number in the text, such as "db version v4.2.1"; null when there is none. */
    public static MongoVersion parse(String text) {
        Matcher m = VERSION.matcher(text);
        // find() takes the first match anywhere, so "db version v4.2.1" gives 4.2.1.
        if (!m.find()) {
            return null;
        }
        // A digit run too long for an int throws NumberFormatException.
        return new MongoVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }

    public boolean isAtLeast(int major, int minor, int patch) {
        return compareTo(new MongoVersion(major, minor, patch)) >= 0;
    }

    @Override
    public int compareTo(MongoVersion other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        return minor != other.minor ? Integer.compare(minor, other.minor) : Integer.compare(patch, other.patch);
    }

    public String getVersionText() {
        // Always three parts, so a version parsed from "4.2" prints as "4.2.0".
        return major + "." + minor + "." + patch;
    }

    @Override
    public String toString() {
        return getVersionText();
    }

}
