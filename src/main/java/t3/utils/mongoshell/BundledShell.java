/*
 * Locates the mongo executable of one bundled version under the bundled-shells folder, in a
 * subfolder named by the version's user string.
 */
package t3.utils.mongoshell;

import java.nio.file.Path;

/**
 * A "mongo" shell of one version from the program's folder of bundled shells.
 */
public final class BundledShell extends ShellExecutable {

    private final ShellVersion version;

    BundledShell(ShellVersion version) {
        this.version = version;
    }

    public ShellVersion getVersion() {
        return version;
    }

    @Override
    public String getExecutablePath() {
        // For V4_2 with the default folder this gives shells/4.2/bin/mongo, or mongo.exe where the
        // separator is a backslash.
        Path dir = ShellExecutables.bundledDirectory().resolve(version.getUserString());
        return dir.resolve("bin").resolve(ShellExecutables.executableName("mongo")).toString();
    }

    @Override
    public boolean equals(Object o) {
        // Enum identity decides equality, which matches the version's hashCode below.
        return o instanceof BundledShell && ((BundledShell) o).version == version;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }
}
