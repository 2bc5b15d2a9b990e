package t3.utils.importexport.core;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import t3.utils.importexport.PlaceholderNames;

/**
 * Fills the date and time placeholders of an export path with the time the export runs.
 */
public final class PathResolver {

    private PathResolver() {
    }

    public static Path resolve(Path path) {
        // One clock reading for every placeholder, so date and time in one path agree.
        LocalDateTime now = LocalDateTime.now();
        // Hyphens in place of colons keep the time valid in file names, e.g. 14-05-09.
        String text = path.toString()
                .replace(PlaceholderNames.DATETIME, DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss").format(now))
                .replace(PlaceholderNames.DATE, DateTimeFormatter.ofPattern("yyyy-MM-dd").format(now))
                .replace(PlaceholderNames.TIME, DateTimeFormatter.ofPattern("HH-mm-ss").format(now));
        return Paths.get(text);
    }
}
