package t3.utils.export.imports;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.formatoptions.FormatOptionsList;

/**
 * Restores a mongodump archive or dump folder through mongorestore.
 */
public class ArchiveImportUnit extends ExportSpec {

    private final Path source;
    private final FormatOptionsList restoreOptions;
    private final List<CollectionMapping> collectionMappings;

    public ArchiveImportUnit(Path source, FormatOptionsList restoreOptions, List<CollectionMapping> collectionMappings,
                             ExportSource target) {
        super(target);
        this.source = source;
        this.restoreOptions = restoreOptions;
        this.collectionMappings = new ArrayList<>(collectionMappings);
    }

    public Path getSource() {
        return source;
    }

    public FormatOptionsList getRestoreOptions() {
        return restoreOptions;
    }

    public List<CollectionMapping> getCollectionMappings() {
        return collectionMappings;
    }
}
