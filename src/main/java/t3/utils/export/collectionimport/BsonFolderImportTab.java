/*
 * Provides a tab that restores a mongodump folder into a target connection through mongorestore.
 * Choosing a folder runs validateFolder, which scans the folder into bsonFiles and records whether
 * the data is gzip-compressed. ImportSourcesPanel then builds its database and collection tree
 * from those same bsonFiles. Before validating, saving, running or persisting, rebuildUnits turns
 * the restore options and the tree selection into ArchiveImportUnit objects and stores them in
 * exportJob. State round-trips through BsonFolderImportTabDescriptor: toDescriptor writes it, and
 * the descriptor constructor reads it back, loading units before the sources panel reselects its
 * nodes.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.task.Task;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.utils.CommandArgument;
import t3.utils.TextUtils2;
import t3.utils.connman.Connection;
import t3.utils.ExecutableTool;
import t3.utils.mongotools.MongoToolsLocator;
import t3.utils.export.DumpFileEntry;
import t3.utils.export.DumpFolderScanner;
import t3.utils.export.ExportJob;
import t3.utils.export.ImportSource;
import t3.utils.export.formatoptions.FormatOptionsList;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.gui.PathField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.transfer.run.ExportRunOptions;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabContainer;

/**
 * Extends RestoreOptionsPanel, which supplies the inherited fields used here (optionFilter,
 * importLabel, dirty, locked, dialogHost, targetText); instances come from create or from a saved
 * descriptor.
 */
public final
class BsonFolderImportTab extends RestoreOptionsPanel {

    /**
     * chooser for the mongodump root folder
     */
    private PathField       sourceFolderChooser;
    /**
     * Dump entries found by the last validateFolder call. The list is cleared at the start of
     * every call and refilled only once the path checks pass, and ImportSourcesPanel reads it
     * directly to build its tree.
     */
    final List<DumpFileEntry> bsonFiles = new ArrayList<>();
    /**
     * Set only when every scanned entry agrees on compression; a failed or mixed scan leaves the
     * previous value in place.
     */
    private boolean           compressed;
    private ImportSourcesPanel sourcesPanel;
    /**
     * Units rebuilt from the current selection by rebuildUnits or loaded from a descriptor;
     * collectOptionsByKey reads them to reselect tree nodes after a reload.
     */
    private List<ArchiveImportUnit>            units;
    /**
     * Its unit list is replaced with a copy of units after each rebuild; its id stays the same
     * unless createTask is asked to reset it.
     */
    private t3.utils.export.ExportJob          exportJob;

    private static final String TYPE_NAME = "BsonFolderImportTab";

    /**
     * Calls initialize on the fully constructed tab, after buildUi has run inside the constructor.
     */
    public static BsonFolderImportTab create( final Composite parentComposite,
                                              final TabContainer tabElement,
                                              final ExportJob job,
                                              final String title,
                                              final String folder,
                                              final UUID connectionId
    ) {
        final BsonFolderImportTab composite = new BsonFolderImportTab( parentComposite,
                                                                        tabElement,
                                                                        job,
                                                                        title,
                                                                        folder,
                                                                        connectionId );
        composite.initialize();
        return composite;
    }

    private BsonFolderImportTab(  final Composite parentComposite,
                                  final TabContainer tabElement,
                                  final ExportJob job,
                                  final String title,
                                  final String folder,
                                  final UUID connectionId
    ) {
        super( parentComposite, null );

        // Held true for the whole constructor and released only after the UI and connection are
        // set up.
        this.locked = true;
        this.targetText = tabElement;
        // Keeps the dialog's task name in step when the tab is renamed.
        this.targetText.onRename( (oldName, newName) -> dialogHost.setTaskName(newName) );

        // Defaults so exportJob and units are never null when no job is given.
        exportJob = new ExportJob( new ArrayList<>() );
        units = new ArrayList<>();

        if ( job != null ) {
            exportJob = job;

            // Only ArchiveImportUnit specs are taken into units, each through copy(); specs of
            // other kinds are left out of units, although exportJob is still the given job.
            for ( ExportSpec spec : (List<ExportSpec>) job.getUnits() ) {
                if ( spec instanceof ArchiveImportUnit ) {
                    units.add( (ArchiveImportUnit) spec.copy() );
                }
            }
        }

        setConnectionId( connectionId );
        // A new tab's task has no folder yet (null): the tab reads the folder as a path, so it starts empty.
        this.importLabel = Strings.nullToEmpty( folder );
        // The connection is set before buildUi because buildUi calls refreshRestoreTool, which
        // reads getConnection to locate mongorestore.
        final Connection conn = AppContext.getInstance().getConnectionManager().getConnection( connectionId );
        setConnection( conn );
        buildUi( title );
        // Runs after the UI exists since it refreshes the restore tool and the option states.
        setTargetConnection( conn );
        // Reset here because selecting the folder during buildUi sets dirty to true.
        this.dirty = false; // initially, not dirty
        locked = false;
    }

    /**
     * Restores a tab from saved state: the context supplies the parent composite and tab item, the
     * descriptor supplies the task name and folder, and the connection is attached later by
     * restoreConnection.
     */
    BsonFolderImportTab( final BsonFolderImportTabDescriptor tabDescriptor, final StateReader context ) {
        this(
                (Composite) context.get( "parent" ),
                (TabContainer) context.get( "tabItem" ),
                null,
                (String) tabDescriptor.get( "taskName" ),
                (String) tabDescriptor.get( "sourceFolder" ),
                null);

        locked = true;
        // Registers a task built before units and path are loaded; registration is repeated
        // further down once they are.
        TabManager.getInstance().registerTab( this, createTask( dialogHost.getTaskName(), false ) );

        // Keeps the saved job id so the restored tab maps to the same job; a descriptor without
        // one gets a fresh random id.
        if (tabDescriptor.get( "importJobId" ) != null) {
            exportJob.setId( (UUID) tabDescriptor.get( "importJobId" ) );
        } else {
            exportJob.setId( UUID.randomUUID() );
        }

        // Units are loaded first because loadUnits reloads the sources panel with markExisting
        // true, which reselects nodes from the loaded units' collection mappings before
        // syncSelections and the path are applied.
        this.loadUnits( tabDescriptor );
        refreshOptionStates();
        syncSelections();
        loadSelectedPath( tabDescriptor );

        TabManager.getInstance().registerTab( this, createTask( dialogHost.getTaskName(), false ) );

        // Overrides the dirty values set during setup with the saved flag.
        this.dirty = (Boolean) tabDescriptor.get( "unsavedChanges" );
        // Appends "*" when there are unsaved changes, so a saved name "Nightly restore" shows as
        // "Nightly restore*".
        targetText.setText( titleOrDefault((String) tabDescriptor.get( "taskName" )) + (dirty ? "*" : "") );

        // Once the saved connection is attached, mongorestore is located again for it and the
        // target is set under the lock.
        restoreConnection(tabDescriptor, (connection) -> {
            locked = true;
            refreshRestoreTool();

            setTargetConnection(connection);

            locked = false;
        } );
        locked = false;
    }

    /**
     * Looks up the mongorestore executable for the current connection
     * and refreshes the option states.
     */
    private void refreshRestoreTool() {
        final Connection connection = getConnection();
        // A null optionFilter marks mongorestore as missing, which validateTarget reports as an
        // error.
        if ( connection == null ) {
            optionFilter = null;
        } else {
            final ExecutableTool temp = new MongoToolsLocator(
                    new ExportRunOptions().getToolsSettings()
            ).restoreRunner( getShell(), connection.getConnectionEntry() ).get(); // wait

            optionFilter =  temp;
        }
        refreshOptionStates();
    }

    /**
     * Blank or null names fall back to "BSON Folder Import".
     */
    private static String titleOrDefault( String name ) {
        return TextUtils2.isBlank( name ) ? "BSON Folder Import" : name;
    }

    @SuppressWarnings("unchecked")
    private void buildUi( final String tabName ) {
        setLayout( GridLayoutBuilder.create().columns( 1 ).margins( 5, -1 ).build() );
        setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true ).build() );

        // The validator, task factory and run callback each lead to rebuildUnits, so whatever is
        // validated, saved or run reflects the current selection.
        dialogHost = new JobDialogBuilder<Task>()
                .name( tabName )
                .identifier( "BSONFolderImport Tab" )
                .validator( this::validateTarget )
                .shell( getShell() )
                .taskFactory( this::createTask)
                .onSave( t -> {
                    // The tab item may already be disposed when the save finishes, so the title is
                    // only updated while it is alive.
                    if ( !this.targetText.isDisposed() ) {
                        this.targetText.setText(t.getName());
                    }
                    this.dirty = false;
                    TabManager.getInstance().registerTab( this, t );
                    updateValidation();
                } )
                .onRun( () -> {
                    // Rebuilt first so the count in the confirmation matches what runs; with three
                    // individually selected collections in multi-unit mode, it shows 3.
                    rebuildUnits();
                    int unitCount = units.size();
                    if ( !JobExecutionConfirm.confirm( this.getShell(), unitCount, JobExecutionKind.JOB_EXECUTION ) ) {
                        return;
                    }
                    // createTask rebuilds once more with resetJob false, so the running job keeps
                    // its current id.
                    AppContext.getInstance().runJob( this.createTask( this.dialogHost.getTaskName(), false ).getSpec(), false );
                } )
                .dirtyState( () -> this.dirty )
                .build();
        contextHelp = new JobDialogHook( this, 0, dialogHost );
        contextHelp.setEnabled( true );
        UiUtils.applyTheme( this );

        final ScrolledComposite scrolled = new ScrolledComposite( this, SWT.V_SCROLL);
        scrolled.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        scrolled.setExpandVertical(true);
        scrolled.setExpandHorizontal(false);

        final Composite content = new Composite(scrolled, SWT.NONE);
        content.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        content.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        buildSourceSection(content);
        UiUtils.applyTheme(content);

        // Runs before addRestoreOptions so optionFilter is already set when the option widgets are
        // created.
        refreshRestoreTool();

        addRestoreOptions();
        buildSourcesPanel( content );

        // The folder is shown once the options and sources exist, as showing it validates them.
        sourceFolderChooser.setPath( this.importLabel );
        // initialSelect true makes the panel reselect nodes from units rather than selecting
        // everything; an empty folder returns early without an error dialog.
        setSourceFolder(this.importLabel, true);

        scrolled.setContent(content);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical( true);
        // The minimum size is computed after all sections exist, so the vertical scroll range
        // covers the whole content.
        scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        this.targetText.setText( titleOrDefault( tabName ) );
    }

    private void buildSourceSection( Composite root ) {
        final Composite section = new Composite( root, SWT.NONE );
        section.setLayout( GridLayoutBuilder.create().spacing( 10, 5 ).columns( 2 ).build() );
        section.setLayoutData(LayoutDataBuilder.fillDefaults().grab( true, false).build() );

        buildSourceFolderRow(section);
        buildTargetGroup(section);
    }

    private void buildSourceFolderRow( Composite parent ) {
        final Composite row = new Composite( parent, SWT.NONE );
        row.setLayout( GridLayoutBuilder.create().spacing( 5, 5 ).build() );
        row.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, false).build() );

        final Label label = new Label( row, SWT.NONE );
        label.setText( "Source folder" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        // Every path change is validated and reloads the tree; the button delegates to
        // chooseDumpFolder, and only folders can be picked.
        sourceFolderChooser = PathField.builder( row,
                path -> {
                // initialSelect false means a newly picked folder starts with every database and
                // collection selected.
                setSourceFolder(path, false);
                markDirty();
            },
                this::chooseDumpFolder
        )
                .selectFiles( false )
                .selectFolders( true )
                .editable( true )
                .showHistory( true )
                .build();

        sourceFolderChooser.setLayoutData(LayoutDataBuilder.fillDefaults().grab( true, false).span(2, 1).build() );
        sourceFolderChooser.setButtonText( "Select folder" );
    }

    @Override
    protected List<String> validateTarget() {
        rebuildUnits();
        final List<String> errors = super.validateTarget();

        if ( getTargetId() == null ) {
            errors.add( "No target connection selected" );
        }

        if ( optionFilter == null ) {
            errors.add( "No 'mongorestore' executable present" );
        }

        // Uses the compressed flag from the most recent folder scan.
        if ( this.isGzipCompressed() && ( optionFilter != null ) && ! optionFilter.supports( "--gzip" ) ) {
            errors.add(
                    "The selected archive file is compressed but your mongodump executable does not support "
                            + " compression (the --gzip flag)" );
        }

        // validateFolder rescans bsonFiles and resets compressed, so every validation also
        // refreshes the scan of the current folder.
        final String uiError = this.validateFolder(this.importLabel);
        if ( !uiError.isEmpty() ) {
            errors.add( uiError );
        }

        // The panel's message is "" when the selection is valid.
        final String sourcesError = sourcesPanel.validationError();
        if ( !sourcesError.isEmpty() ) {
            errors.add( sourcesError );
        }
        
        return errors;
    }

    /**
     * A relative folder is resolved against the JVM working directory, as validateFolder and
     * the folder scan do.
     */
    private Path resolveSourcePath() {
        Path sourcePath = Paths.get( importLabel );
        if ( ! sourcePath.isAbsolute() ) {
            sourcePath = sourcePath.toAbsolutePath();
        }
        return sourcePath;
    }

    @Override
    protected boolean isGzipCompressed() {
        return compressed;
    }

    @Override
    public List<ArchiveImportUnit> getSelectedSources() {
        return units;
    }

    /**
     * collects the namespace options of all units, keyed by namespace
     */
    final Map<String,CollectionMapping> collectOptionsByKey() {
        final Map<String, CollectionMapping> options = new LinkedHashMap<>();
        for (ArchiveImportUnit importUnit : units) {
            for (CollectionMapping option : importUnit.getCollectionMappings()) {
                options.put(option.toString(), option );
            }
        }
        return options;
    }

    protected String chooseDumpFolder() {
        final File folder = UiUtils.chooseDirectory( getShell(), "Select mongodump folder", Optional.empty() );
        // Returns null when the directory dialog is cancelled.
        return folder == null ? null : folder.getAbsolutePath();
    }

    /**
     * Returns "" for a usable dump folder, otherwise the first failing check's message. The checks
     * run in order: blank, existence, readability, directory, scan error, no entries, mixed
     * compression and gzip support. It also refills bsonFiles and sets compressed as side effects.
     */
    final String validateFolder(String dumpFolderPath) {
        bsonFiles.clear();

        dumpFolderPath = Strings.nullToEmpty( dumpFolderPath ).trim();
        if ( dumpFolderPath.isEmpty() ) {
            return "Please select a directory";
        }

        // Relative paths resolve against the working directory, and normalize drops "." and ".."
        // parts, so "dumps/../backup" becomes the backup folder under the working directory.
        final Path dumpPath = Paths.get( new File(dumpFolderPath).getAbsolutePath() ).normalize();
        final File dumpFolder = dumpPath.toFile();

        if ( !dumpFolder.exists() ) {
            return "Directory does not exist: " + dumpPath;

        }
        if ( !dumpFolder.canRead() ) {
            return "You don't have read permission for " + dumpPath;

        }
        if ( !dumpFolder.isDirectory() ) {
            return "The selected path already exists and is not a directory.";
        }

        try {
            bsonFiles.addAll(DumpFolderScanner.scan( dumpFolderPath ) );
        } catch ( final IOException ex ) {
            return "Error reading directory: " + ex.getMessage();
        }

        if ( bsonFiles.isEmpty() ) {
            return "The selected folder does not seem to contain any mongodump exported data.\n" +
                    "\n" +
                    "mongodump folders have the following structure:\n" +
                    "\n" +
                    "|___ mongodump_root_folder\n" +
                    "       |\n" +
                    "       |___ first_database\n" +
                    "       |      |___ one_collection.bson\n" +
                    "       |      |___ one_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ second_database (optional)\n" +
                    "       |      |___ another_collection.bson\n" +
                    "       |      |___ another_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ oplog.bson (optional)\n" +
                    "\n" +
                    "Please select a mongodump root folder.";
        }

        // Collects the distinct compression flags: [true] or [false] passes, [true, false] means
        // mixed data; the list is never empty because an empty scan has already returned.
        final List<Boolean> compressedOptions = bsonFiles.stream()
                .map( DumpFileEntry::isCompressed )
                .distinct()
                .collect( Collectors.toList() );
        if ( compressedOptions.size() != 1 ) {
            return "The selected directory contains both compressed and uncompressed data.";
        }
        compressed = compressedOptions.get( 0 );

        // check GZIP support
        if ( compressed && ( optionFilter != null ) && ! optionFilter.supports( "--gzip" ) ) {
            return "The selected directory has compressed data"
                    + " but your mongorestore executable does not support compression (the --gzip flag)";
        }

        return "";
    }

    @Override
    protected boolean supportsUsersRestore() {
        // Restoring users is offered only when at least one database is fully selected, valid and
        // importable.
        return sourcesPanel.selectedDatabases().count() > 0;
    }

    @Override
    protected boolean supportsOplogReplay() {
        // Oplog replay needs an oplog entry in the dump and every node fully selected and valid.
        return bsonFiles.stream().anyMatch( ImportSource::isOplog ) && sourcesPanel.allValid();
    }

    /**
     * The whole dump is imported as one unit only when everything is selected and valid and users
     * restore is off.
     */
    private boolean isSingleUnitMode() {
        return !restoreUsersOption.isSelected() && sourcesPanel.allValid();
    }

    /**
     * iterates all import units and rebuild the arguments
     */
    private void rebuildUnits() {
        // This list is extended directly in single-unit mode; in the other branch each unit starts
        // from its own copy of it.
        final List<CommandArgument> baseOptions = getMainArgs();
        if ( isSingleUnitMode() ) {
            // one unit restores the whole dump folder
            baseOptions.addAll( getCollectionArgs() );
            // The unit also carries the BSON arguments, and its file list holds every selected
            // collection.
            baseOptions.addAll( getBsonArgs() );
            final Path filePath = resolveSourcePath();

            ArchiveImportUnit unit = buildUnit( filePath,
                    new FormatOptionsList( baseOptions ),
                    sourcesPanel.selectedCollections().collect( Collectors.toList() ) );
            unit.setTarget( new ExportSource( getTargetId(), null, null, null ) );

            // An immutable one-element list; exportJob receives an ArrayList copy below.
            units = Collections.singletonList( unit );
        } else {
            // Creates a unit for a database or collection.
            final List<ArchiveImportUnit> _units = new ArrayList<>();

            sourcesPanel.selectedItems().forEach( treeNode -> {
                // Each unit gets its own copy, so one unit's --db or --collection arguments do not
                // leak into another.
                final FormatOptionsList options = new FormatOptionsList( new ArrayList<>( baseOptions ) );
                ArchiveImportUnit unit = buildUnit( options, treeNode );
                unit.setTarget( new ExportSource( getTargetId(), null, null, null ) );
                // Only collection units receive the collection arguments; database units get the
                // base arguments plus --db.
                if ( unit.isCollectionUnit() ) {
                    options.addArguments( getCollectionArgs() );
                }
                _units.add( unit );
            } );

            units = _units;
        }
        exportJob.setUnits( new ArrayList<>( units ) );
    }

    /**
     * A database node yields --db with its name and the file paths of all its collections. A
     * collection node yields --db of its parent and --collection, so collection orders under
     * database shop gives "--db shop --collection orders" with one file path.
     */
    private ArchiveImportUnit buildUnit(
            final FormatOptionsList options,
            final SourceTreeNode treeNode
    ) {
        final Path dumpPath = treeNode.getPath();
        final List<String> collectionFilePaths;

        if ( treeNode instanceof DatabaseNode ) {
            final String dbName = treeNode.getName();
            final DatabaseNode db = (DatabaseNode)treeNode;
            collectionFilePaths = db.getCollections().stream()
                    .map( CollectionNode::getFilePath )
                    .collect( Collectors.toList() );

            options.addArgument( new CommandArgument( "--db", dbName ) );

        } else if ( treeNode instanceof CollectionNode ) {
            final String dbName = treeNode.getParent().getName();
            final String collName = treeNode.getName();
            collectionFilePaths =
                    Collections.singletonList( ((CollectionNode)treeNode).getFilePath() );

            options.addArgument( new CommandArgument( "--db", dbName ) );
            options.addArgument( new CommandArgument( "--collection", collName ) );

        } else {
            // Any other node type is rejected.
            throw new IllegalArgumentException( "treeNode" );
        }

        return new ArchiveImportUnit( dumpPath, options, collectionFilePaths );
    }



    /**
     * A null or empty path is ignored. An invalid folder shows the error and clears the chooser
     * without changing importLabel; a valid one becomes importLabel, repopulates the tree and
     * marks the tab dirty.
     */
    private void setSourceFolder(final String path, final boolean initialSelect) {
        if ( Strings.isNullOrEmpty(path) ) {
            return;
        }
        final String uiError = this.validateFolder(path);
        if ( !uiError.isEmpty()) {
            MessageDialogs.open(this.getShell(), MessageType.ERROR, "Error", uiError);
            sourceFolderChooser.clear();
            return;
        }
        this.importLabel = path;
        if(UiUtils.isAlive( sourcesPanel ) ) {
            sourcesPanel.reloadSources( initialSelect );
        }
        this.dirty = true;
        refreshOptionStates();
        markDirty();
    }

    /**
     * Units are rebuilt first so the spec captures the current selection; resetJob true gives the
     * job a new id before the spec is taken, and the task also records the source folder.
     */
    private Task createTask( String title, boolean resetJob ) {
        rebuildUnits();
        if ( resetJob ) {
            exportJob.regenerateId();
        }
        final Task job = new Task( title, exportJob.toSpec() );
        job.setSourcePath( importLabel );
        return job;
    }

    /**
     * Single-unit variant: the options are used as given, and the unit lists the file path of each
     * listed collection.
     */
    private ArchiveImportUnit buildUnit(
            final Path dumpPath,
            final FormatOptionsList options,
            final List<CollectionNode> collectionTreeNodes
    ) {
        final List<String> collectionFilePaths = new ArrayList<>();
        for ( final CollectionNode node : collectionTreeNodes ) {
            collectionFilePaths.add( node.getFilePath() );
        }

        return new ArchiveImportUnit( dumpPath, options, collectionFilePaths );
    }

    /**
     * Build the panel that displays Databases and Collections to import
     */
    private void buildSourcesPanel(final Composite root) {
        final Composite panel = new Composite( root, SWT.NONE );
        panel.setLayout( GridLayoutBuilder.create().margins( 0, 0 ).build() );
        panel.setLayoutData( LayoutDataBuilder.fillDefaults().align( SWT.FILL, SWT.FILL)
                .grab( true, true).build() );
        sourcesPanel = new ImportSourcesPanel(this, panel, "Import sources" );
        final GridData panelLayoutData = LayoutDataBuilder.swtDefaults().align( SWT.FILL, SWT.TOP ).grab( true, false ).build();
        // A fixed height of 240 pixels without vertical grab, so the tree leaves room for the BSON
        // options section below it.
        panelLayoutData.heightHint = 240;
        sourcesPanel.setLayoutData( panelLayoutData );

        UiUtils.applyTheme( panel );
        createBsonOptionsSection( panel ).setLayoutData( LayoutDataBuilder.fillDefaults().grab(true, false ).build() );
    }

    @Override
    protected void setTargetConnection( Connection connection ) {
        super.setTargetConnection( connection );
        refreshRestoreTool();
    }

    public BsonFolderImportTabDescriptor toDescriptor() {
        final BsonFolderImportTabDescriptor desc = new BsonFolderImportTabDescriptor();
        // Rebuilt first so the saved units match the current selection.
        rebuildUnits();

        writeBaseState( desc );
        // Also copies the chooser's path into importLabel, so "selectedPath" and "sourceFolder"
        // hold the same folder.
        saveSelectedPath(desc);
        saveUnits(desc);

        // Left out when null; on restore the name is then null and titleOrDefault supplies the
        // default title.
        if ( dialogHost.getTaskName() != null ) {
            desc.put( "taskName", dialogHost.getTaskName() );
        }

        desc.put( "importJobId", exportJob.getId() );
        desc.put( "unsavedChanges", dirty );
        desc.put( "sourceFolder", importLabel );

        writeOptionState( desc );

        return desc;
    }

    private void saveUnits( BsonFolderImportTabDescriptor desc ) {
        // With no units, no "unit" key is written, and loadUnits later returns early.
        if ( (units == null) || units.isEmpty() ) {
            return;
        }

        final List<Map<String, Object>> list = new ArrayList<>();
        for (ArchiveImportUnit u : units) {
            list.add( u.toMap() );
        }
        desc.put( "unit", list );
    }

    @SuppressWarnings("unchecked")
    private void loadUnits( BsonFolderImportTabDescriptor desc ) {
        // Entries that cannot be read are logged and skipped, and the rest are kept.
        List<Map<String, Object>> list = (List<Map<String, Object>>) desc.get( "unit" );
        if ( list == null ) {
            return;
        }

        List<ArchiveImportUnit> _units = new ArrayList<>();

        for ( Map<String, Object> m : list ) {
            ArchiveImportUnit unit;

            try {
                // "BSONImportUnit" is the type key passed to fromMap to build each unit.
                unit = (ArchiveImportUnit) ExportSpec.fromMap( "BSONImportUnit", m );
            } catch ( IllegalStateException e ) {
                Logger.error( e, "Cannot read Task Unit from map!" );
                continue;
            }

            _units.add( unit );
        }

        units = _units;
        exportJob.setUnits( new ArrayList<>( _units ) );
        // true makes populate select only nodes that match the loaded units' mappings.
        sourcesPanel.reloadSources( true );
    }

    private void saveSelectedPath(BsonFolderImportTabDescriptor desc) {
        this.importLabel = sourceFolderChooser.getPath();
        desc.put( "selectedPath", Strings.nullToEmpty( this.importLabel ) );
    }

    private void loadSelectedPath(BsonFolderImportTabDescriptor desc) {
        // Sets the chooser and importLabel without validating or reloading; the value is null when
        // the key is absent.
        final String savedPath = (String) desc.get( "selectedPath" );
        sourceFolderChooser.setPath( savedPath );
        this.importLabel = savedPath;
    }

    @Override
    public StateHolder getState() {
        return toDescriptor();
    }


}
