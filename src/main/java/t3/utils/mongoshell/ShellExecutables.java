package t3.utils.mongoshell;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Makes the shell executable choices. Bundled shells live in one folder per version under the
 * folder named by the system property "bundled.shells" (default "shells" in the working folder).
 */
public final class ShellExecutables {

    private ShellExecutables() {
    }

    static Path bundledDirectory() {
        // A relative value resolves against the working folder when the path is used.
        return Paths.get(System.getProperty("bundled.shells", "shells"));
    }

    static String executableName(String name) {
        // A backslash separator marks Windows, whose executables need the .exe suffix.
        return File.separatorChar == '\\' ? name + ".exe" : name;
    }

    public static boolean hasBundledShells() {
        for (ShellVersion version : ShellVersion.values()) {
            // AUTO is skipped. One runnable bundled version is enough to return true.
            if (version != ShellVersion.AUTO && Files.isExecutable(Paths.get(bundled(version).getExecutablePath()))) {
                return true;
            }
        }
        return false;
    }

    public static BundledShell bundled(ShellVersion version) {
        return new BundledShell(version);
    }

    public static PathShell onPath() {
        return new PathShell();
    }

    public static CustomShell custom(String path) {
        return new CustomShell(path);
    }
}
