/*
 * Describes one restore run: a dump folder path, the argument list, the dump's per-collection file
 * paths and an optional archive file. getCollectionMappings turns each file path into a source
 * database and collection, then pairs it with the target names from --db and --collection. toMap
 * and fromMap save and restore the unit as plain strings and lists. copy goes through both, so the
 * copy has its own argument and path lists. The saved kind is the fixed KIND string that
 * ExportSpec.fromMap dispatches on.
 */
package t3.utils.export.imports;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.CommandArgument;
import t3.utils.export.ArchiveFile;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.formatoptions.FormatOptionsList;

/**
 * A mongorestore run: a dump folder (or, with --archive, an archive file) and its arguments.
 */
public class ArchiveImportUnit extends ExportSpec {

    /**
     * The kind saved with the unit; it must stay equal to the case label ExportSpec.fromMap uses
     * to read it back.
     */
    static final String KIND = "BSONImportUnit";

    private Path source;
    private FormatOptionsList options;
    private List<String> collectionFilePaths;
    private ArchiveFile archiveFile;

    public ArchiveImportUnit() {
        this(null, new FormatOptionsList(), new ArrayList<>());
    }

    public ArchiveImportUnit(Path source, FormatOptionsList options, List<String> collectionFilePaths) {
        this.source = source;
        this.options = options;
        // Copying the list keeps later changes to the caller's list out of this unit.
        this.collectionFilePaths = new ArrayList<>(collectionFilePaths);
    }

    @Override
    public String getKind() {
        return KIND;
    }

    /**
     * The dump folder; null for an archive, which --archive names.
     */
    public Path getSource() {
        return source;
    }

    /**
     * The archive to restore (with --archive), or null.
     */
    public ArchiveFile getArchiveFile() {
        return archiveFile;
    }

    public void setArchiveFile(ArchiveFile archiveFile) {
        this.archiveFile = archiveFile;
    }

    public FormatOptionsList getOptions() {
        return options;
    }

    public void setFormatOptions(FormatOptionsList options) {
        this.options = options;
    }

    /**
     * The collections of the dump that are restored, each under the target names that --db and
     * --collection give (the dump's own names otherwise).
     */
    public List<CollectionMapping> getCollectionMappings() {
        List<CollectionMapping> mappings = new ArrayList<>();
        for (String file : collectionFilePaths) {
            Path path = Paths.get(file);
            // The parent folder name is taken as the database, so "dump/shop/orders.bson" gives
            // "shop".
            String database = path.getParent().getFileName().toString();
            // The pattern drops a trailing ".bson" or ".bson.gz", so "orders.bson" and
            // "orders.bson.gz" both give "orders"; other file names stay as they are.
            String collection = path.getFileName().toString().replaceFirst("\\.bson(\\.gz)?$", "");
            String targetDatabase = options.getSourceDatabase();
            String targetCollection = options.getSourceCollection();
            // Each missing target name falls back to the dump's own name: with --db archive and no
            // --collection, "shop/orders.bson" maps to archive.orders.
            mappings.add(new CollectionMapping(database, collection, targetDatabase == null ? database : targetDatabase,
                targetCollection == null ? collection : targetCollection));
        }
        return mappings;
    }

    public boolean isCollectionUnit() {
        // A unit is collection-level exactly when a --collection argument is present.
        return options.getSourceCollection() != null;
    }

    /**
     * The arguments as mongorestore gets them.
     */
    public String describe() {
        // Arguments are joined by single spaces in list order, each in CommandArgument's toString
        // form.
        return options.stream().map(CommandArgument::toString).collect(Collectors.joining(" "));
    }

    @Override
    public ArchiveImportUnit copy() {
        // Going through toMap and fromMap builds the copy from the saved form, with new argument
        // and path lists.
        return (ArchiveImportUnit) ExportSpec.fromMap(KIND, toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("source", source == null ? null : source.toString());
        List<List<String>> arguments = new ArrayList<>();
        // Each argument is saved as a list holding its name and then, only when it has one, its
        // value.
        for (CommandArgument argument : options) {
            // a plain list, as the saved tab state (XStream) can't write List.of's on Java 17
            arguments.add(new ArrayList<>(argument.hasValue() ? List.of(argument.getName(), argument.getValue()) : List.of(argument.getName())));
        }
        map.put("arguments", arguments);
        map.put("collectionFilePaths", new ArrayList<>(collectionFilePaths));
        map.put("archiveFile", archiveFile == null ? null : archiveFile.toString());
        return map;
    }

    static ArchiveImportUnit fromMap(Map map) {
        FormatOptionsList options = new FormatOptionsList();
        // A missing "arguments" key gives an empty argument list. A saved list with two or more
        // elements becomes a name-value argument built from its first two elements.
        for (List<String> argument : (List<List<String>>) map.getOrDefault("arguments", List.of())) {
            options.add(argument.size() > 1 ? new CommandArgument(argument.get(0), argument.get(1)) : new CommandArgument(argument.get(0)));
        }
        String source = (String) map.get("source");
        // A null saved source stays null instead of becoming a path.
        ArchiveImportUnit unit = new ArchiveImportUnit(source == null ? null : Paths.get(source), options,
            new ArrayList<>((List<String>) map.getOrDefault("collectionFilePaths", List.of())));
        String archiveFile = (String) map.get("archiveFile");
        // The archive is rebuilt as a path from its saved string, or left null when none was
        // saved.
        unit.setArchiveFile(archiveFile == null ? null : new ArchiveFile(Paths.get(archiveFile)));
        return unit;
    }
}
