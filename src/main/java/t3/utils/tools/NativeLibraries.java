package t3.utils.tools;

import java.util.Optional;

/**
 * The folder of native libraries that the outside tools load (the system property
 * "native.libraries"), if the program has one.
 */
public final class NativeLibraries {

    private NativeLibraries() {
    }

    public static Optional<String> getLibraryPath() {
        // Empty when the property is not set.
        return Optional.ofNullable(System.getProperty("native.libraries"));
    }
}
