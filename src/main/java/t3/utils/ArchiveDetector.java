package t3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Recognises archive files by their first bytes.
 */
public final class ArchiveDetector {

    private ArchiveDetector() {
    }

    /**
     * True when the file starts with the gzip magic bytes 1f 8b; false when it does not or cannot be read.
     */
    public static boolean isGzip(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            // read returns -1 at end of file, so an empty or one-byte file gives false; the second
            // byte is read only if the first matched.
            return in.read() == 0x1f && in.read() == 0x8b;
        } catch (IOException e) {
            return false;
        }
    }
}
