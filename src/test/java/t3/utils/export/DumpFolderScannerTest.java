/*
 * Checks that DumpFolderScanner.scan finds the collection data files in a dump folder. It picks up
 * plain and gzipped .bson files inside database subfolders and the top-level oplog.bson, and it
 * leaves metadata JSON and unrelated files out.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpFolderScannerTest {

    /** What BsonFolderImportTab's tree and its compression check read from a dump folder. */
    @Test
    void collectionFilesOfTheDatabaseFoldersAndTheOplogAreFoundMetadataLeftOut(@TempDir Path dump) throws Exception {
        // Five files are created but only three entries are expected back, because
        // orders.metadata.json and notes.txt yield nothing.
        for (String file : List.of("shop/orders.bson", "shop/orders.metadata.json", "shop/users.bson.gz", "oplog.bson", "notes.txt")) {
            Files.createDirectories(dump.resolve(file).getParent());
            Files.createFile(dump.resolve(file));
        }
        List<DumpFileEntry> entries = DumpFolderScanner.scan(dump.toString());
        // The oplog entry has no database or collection name, so concatenation prints it as
        // null.null, and the expected list has it first.
        assertEquals(List.of("null.null", "shop.orders", "shop.users"), entries.stream()
            .map(entry -> entry.getDatabaseName() + "." + entry.getCollectionName()).collect(Collectors.toList()));
        assertEquals(List.of(true, false, false), entries.stream().map(DumpFileEntry::isOplog).collect(Collectors.toList()));
        // Only users.bson.gz is flagged compressed.
        assertEquals(List.of(false, false, true), entries.stream().map(DumpFileEntry::isCompressed).collect(Collectors.toList()));
    }
}
