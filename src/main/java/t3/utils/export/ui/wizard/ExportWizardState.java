package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.ui.ExportSelection;
import t3.utils.export.ui.wizard.option.NewSourceType;

/**
 * What the export wizard's pages chose: the sources, the format and, for an export into a
 * collection, the target collection. The main window opens the export tab with getSource() and
 * getFormat().
 */
public class ExportWizardState {
    /**
     * The wizard pages add to this list in place, and getSource hands out this same list rather
     * than a copy.
     */
    public List<ExportSource> sources = new ArrayList<>();
    public ExportFormat exportFormat;
    public NewSourceType newSourceType;
    /**
     * Set only by TargetCollectionPage. It stays null until a database and a non-blank name are
     * chosen.
     */
    public CollectionRef targetCollection;
    /** The documents of an open collection tab that may be exported; null outside such a tab. */
    public QuerySources querySources;
    /** The connection the wizard's connection trees select first. */
    public Connection treeState;
    public boolean collectionFormatsEnabled;

    /** The sources a collection tab offers, each with whether it can be chosen now. */
    public static class QuerySources {
        public ExportSource entireCollection;
        public ExportSource currentQuery;
        public ExportSource currentCursor;
        public ExportSource selectedDocuments;
        public boolean entireCollectionAvailable;
        public boolean currentQueryAvailable;
        public boolean currentCursorAvailable;
        public boolean selectedDocumentsAvailable;
    }

    public ExportWizardState() {
    }

    /** A state whose sources are chosen already (e.g. dropped from the connection tree). */
    public ExportWizardState(List<ExportSource> sources) {
        // The entries are copied, so later changes to the caller's list do not reach the wizard.
        this.sources.addAll(sources);
    }

    public List<ExportSource> getSource() {
        return sources;
    }

    public ExportSelection getFormat() {
        // Any format other than CSV, SQL, MONGODUMP or COLLECTION becomes a JSON selection.
        // COLLECTION passes on targetCollection as it stands.
        return switch (exportFormat) {
            case CSV -> ExportSelection.createCsv();
            case SQL -> ExportSelection.createSql();
            case MONGODUMP -> ExportSelection.createMongodump();
            case COLLECTION -> ExportSelection.createCollection(targetCollection);
            default -> ExportSelection.createJson();
        };
    }
}
