/*
 * Lists a mongodump root folder one level deep and returns one entry per collection file and per
 * top-level oplog file. scan walks the root's entries in sorted order. For each subfolder it adds
 * that folder's .bson and .bson.gz files, with the subfolder as their database path. A top-level
 * file named oplog.bson or oplog.bson.gz becomes an entry with a null database path, and any other
 * top-level file is ignored. For example, root/admin/users.bson.gz and root/oplog.bson yield the
 * users entry under admin, then the oplog.
 */
package t3.utils.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds what a mongodump root folder holds: the collection files of its database folders and the
 * oplog at its top.
 */
public final class DumpFolderScanner {

    private DumpFolderScanner() {
    }

    public static List<DumpFileEntry> scan(String folder) throws IOException {
        List<DumpFileEntry> entries = new ArrayList<>();
        for (Path path : list(Paths.get(folder))) {
            if (Files.isDirectory(path)) {
                // Folders nested inside a database folder fail the isRegularFile check, so nothing
                // deeper than one level is read.
                for (Path file : list(path)) {
                    if (Files.isRegularFile(file) && isBson(file)) {
                        entries.add(new DumpFileEntry(file, path));
                    }
                }
            } else if (path.getFileName().toString().matches("oplog\\.bson(\\.gz)?")) {
                entries.add(new DumpFileEntry(path, null));
            }
        }
        return entries;
    }

    private static boolean isBson(Path file) {
        // The ".+" needs at least one character before the extension, so a file named just ".bson"
        // is not taken as a collection.
        return file.getFileName().toString().matches(".+\\.bson(\\.gz)?");
    }

    private static List<Path> list(Path folder) throws IOException {
        try (Stream<Path> paths = Files.list(folder)) {
            // Sorting makes the entry order stable between scans, and try-with-resources closes
            // the directory stream that Files.list opens.
            return paths.sorted().collect(Collectors.toList());
        }
    }
}
