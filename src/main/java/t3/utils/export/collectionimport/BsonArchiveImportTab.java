/*
 * Gives a restore tab that loads a mongodump archive into a chosen target connection, optionally
 * limited to one database or one collection. The constructor builds the widgets, locates a
 * mongorestore runner for the connection and fills the name fields. A second constructor rebuilds
 * the tab from a saved BsonArchiveImportTab2 state map, which captureState writes. Before a job is
 * built, run or saved, updateImportUnit rebuilds the single ArchiveImportUnit from the widgets and
 * makes it the only unit of importJob. The inherited locked and dirty flags are set around
 * construction so that filling widgets does not leave the tab marked as changed.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.TabManager;
import t3.task.BsonArchiveImportTask;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import app.tool.RestoreTool;
import t3.utils.ArchiveDetector;
import t3.utils.CommandArgument;
import t3.utils.ListDropListener;
import t3.utils.Platform;
import t3.utils.PromptUtils;
import t3.utils.TextUtils2;
import t3.utils.connman.Connection;
import t3.utils.mongotools.MongoToolsLocator;
import t3.utils.export.ArchiveFile;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportPathUtils;
import t3.utils.export.formatoptions.FormatOptionsList;
import t3.utils.export.imports.ArchiveImportUnit;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.gui.PathField;
import t3.utils.gui.GuiOption;
import t3.utils.gui.NameInputField;
import t3.utils.transfer.run.ExportRunOptions;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabContainer;

/**
 * Many fields used here, such as locked, dirty, optionFilter, importLabel, targetText, dialogHost
 * and oplogLimitOption, are inherited from RestoreOptionsPanel.
 */
public final class BsonArchiveImportTab extends RestoreOptionsPanel {
	
	private PathField fileChooser;
	private NameInputField databaseField;
	private NameInputField collectionField;
	private Button filterDatabaseCheck;
	private Button filterCollectionCheck;
	/**
	 * The current import settings; updateImportUnit and restoreImportUnit replace this object
	 * rather than editing it.
	 */
	private ArchiveImportUnit importUnit;
	/**
	 * Holds importUnit as its only unit once updateImportUnit or restoreImportUnit has run; each
	 * created task gets importJob.copy().
	 */
	private ExportJob importJob;
	private static final String TAB_NAME = "BsonArchiveImportTab";

    public static BsonArchiveImportTab create(Composite parent, TabContainer ti, ExportJob importJob,
                                              String name, String db, String col, UUID targetId) {
        // The panel is fully built by its constructor before initialize() is called on it.
        BsonArchiveImportTab panel = new BsonArchiveImportTab(parent, ti, importJob, name, db, col, targetId);
        panel.initialize();
        return panel;
    }

	private BsonArchiveImportTab(Composite parent, TabContainer ti, ExportJob importJob, 
			String name, String db, String col, UUID targetId){
		super(parent, null);
		locked = true;
		targetText = ti;
		// keep the import unit in the saved tab state
		targetText.addSaveListener( (tab, state) -> saveImportUnit((BsonArchiveImportTab2) state) );
		// A null job is replaced by an empty one so the unit search below and later setId calls
		// have an object to work on.
		this.importJob = new ExportJob(Collections.emptyList());
		if (importJob != null){
			this.importJob = importJob;
		}
		// Takes the first ArchiveImportUnit among the job's units; with none, a new empty unit is
		// used.
		ArchiveImportUnit iu = new ArchiveImportUnit();
		for (ExportSpec sp : (List<ExportSpec>) this.importJob.getUnits() ){
			if (sp instanceof ArchiveImportUnit){
				iu = (ArchiveImportUnit)sp;
				break;
			}
		}
		this.importUnit = iu;
		// The connection must be set before buildLayout, because buildLayout calls
		// loadRestoreTool, which reads getConnection() and leaves optionFilter null without one.
		setConnectionId(targetId);
		Connection c = AppContext.getInstance().getConnectionManager().getConnection(targetId);
		setConnection( c );
		buildLayout(name);
		// Runs after buildLayout because the overriding setTargetConnection calls loadRestoreTool
		// again.
		setTargetConnection(c);
		// The name fields exist only after buildLayout; null names become empty text.
		setDatabase(db);
		setCollection(col);
		// Filling the fields fires their change listeners, which call markDirty, so dirty is
		// cleared here to start the tab unchanged.
		dirty = false;
		locked = false;
	}

    /**
     * Rebuilds a saved tab. The parent and tab item come from the reader, the rest from the state
     * map. The chained constructor gets no job and no target id, so both are restored afterwards.
     */
    BsonArchiveImportTab(BsonArchiveImportTab2 dto, StateReader item) {
        this( (Composite) item.get("parent"), (TabContainer) item.get("tabItem"), null, (String) dto.get("taskName"), (String) dto
                .get("database"), (String) dto.get("collection"), null);
        locked = true;
        // A saved job id is kept so the restored tab refers to the same job; otherwise a fresh
        // random id is used.
        if ( dto.get("importJobId") != null ) {
            importJob.setId((UUID) dto.get("importJobId"));
        } else {
            importJob.setId(UUID.randomUUID());
        }
        restoreImportUnit(dto);
        // Checkbox states follow the restored unit: a non-blank database filter checks the
        // database box, and a non-blank source collection checks the collection box.
        filterDatabaseCheck.setSelection( !StringUtils.isBlank( importUnit.getOptions().getDatabaseFilter() ) );
        filterCollectionCheck.setSelection( !StringUtils.isBlank( importUnit.getOptions().getSourceCollection() ) );
        // The option section was built before the saved state was read: the saved options are selected now.
        List saved = (List) dto.getOrDefault("selectedOptions", Collections.emptyList());
        allOptions().forEach(o -> o.setSelected(saved.contains(o.getArgName())));
        // Field enablement is recomputed from the restored checkboxes without marking the tab
        // dirty.
        syncFilterState();
        syncSelections();
        refreshOptionStates();
        restoreSelectedPath(dto);
        restoreOpLogText(dto);
        oplogLimitOption.refresh();
        // Set after every restore call above, since those can mark the tab dirty through
        // listeners; the saved flag wins.
        dirty = (Boolean) dto.get("unsavedChanges");
        // A dirty tab gets a trailing "*" in its title, e.g. "Nightly restore*".
        targetText.setText( tabTitle( (String)dto.get("taskName")) +  (dirty? "*" : ""));
        TabManager.getInstance().registerTab(this, createJob(dialogHost.getTaskName(), false));
        // When the saved connection is restored, it is applied under the lock, which also locates
        // a new mongorestore runner through setTargetConnection.
        restoreConnection(dto, (Consumer<Connection>) connection -> {
            locked = true;
            BsonArchiveImportTab.this.setTargetConnection(connection);
            locked = false;
        });
        locked = false;
    }

	/**
	 * With no connection, optionFilter stays null and validateTarget reports that no mongorestore
	 * executable is present. Otherwise the runner is looked up with the configured tools settings
	 * and the connection's entry. Option states are refreshed either way.
	 */
	private void loadRestoreTool(){
		Connection c = getConnection();
		if ( c == null ){
			optionFilter = null;
		} else {
			optionFilter = (RestoreTool) new MongoToolsLocator( new ExportRunOptions().getToolsSettings() ).restoreRunner( getShell(), c.getConnectionEntry() ).get();
		}
		refreshOptionStates();
	}
	
	/**
	 * A null or empty task name, as TextUtils2 judges it, gives the default title; any other name
	 * is used as is.
	 */
	private static String tabTitle(String taskName){
		if (TextUtils2.isEmpty(taskName)){
			return "BSON Archive Import";
		} else {
			return taskName;
		}
	}
	

	private void setDatabase(String name){
		databaseField.setText(TextUtils2.nullToEmpty(name));
	}
	
	private void setCollection(String name){
		collectionField.setText(TextUtils2.nullToEmpty(name));
	}
	
	/**
	 * An absent field value becomes "", so callers never get null.
	 */
	private String getDatabase(){
		return databaseField.getValue().orElse("");
	}
	
	private String getCollection(){
		return collectionField.getValue().orElse("");
	}
	
	/**
	 * The unit is refreshed from the widgets first, so the task reflects what is on screen. Only
	 * inExecution regenerates the job id; both callers shown here pass false.
	 */
	private BsonArchiveImportTask createJob(String name, boolean inExecution){
		updateImportUnit();
		if (inExecution){
			importJob.regenerateId();
		}
		BsonArchiveImportTask job = new BsonArchiveImportTask(name, 
                getConnection(),
                getDatabase(), getCollection());
		job.setJob( importJob.copy() );
		return job;
	}
	
	private void buildLayout(String taskName){
		setLayout( GridLayoutBuilder.create().columns( 1).spacing( 5, -1).build() );
		setLayoutData(LayoutDataBuilder.create().grab( true, true).build());
		
		// The builder uses validateTarget for checks and createJob as its job factory. onSaved and
		// onRun are the save and run callbacks.
		dialogHost = new JobDialogBuilder<BsonArchiveImportTask>()
        	.withName(taskName)
        	.withSource("BSONArchiveImport Tab")
        	.withValidator(this::validateTarget)
        	.withShell( getShell() )
        	.withJobFactory( this::createJob)
        	.onSaved( job -> {
        		// The tab item may already be disposed when a save completes, so the title is
        		// updated only if it still exists.
        		if (!targetText.isDisposed()){
        			targetText.setText(job.getName());
        		}
        		dirty = false;
        		TabManager.getInstance().registerTab(this, job);
        		updateValidation();
        	})
        	.onRun(  () -> {
        		updateImportUnit();
        		// When the user declines the confirmation for one job, nothing runs.
        		if ( !JobExecutionConfirm.confirm( getShell(), 1, JobExecutionKind.JOB_EXECUTION)) {
          			return;
        		}
        		AppContext.getInstance().runJob( createJob( dialogHost.getTaskName(), false).getJob(), false);
        	})
        	.withDirtyCheck( () -> dirty)
        	.build();
		contextHelp = new JobDialogHook(this, 0, dialogHost);
		contextHelp.setActive(true);

        UiUtils.addSeparator(this);

        buildSourceSection(this);

        UiUtils.addSeparator(this);

		// optionFilter is located here, before buildImportOptions runs its toggle handlers, which
		// refresh the option states.
		loadRestoreTool();

		buildImportOptions(this);
		// The saved archive is shown once the target fields exist, as showing it validates them.
		ArchiveFile af = importUnit.getArchiveFile();
		if ( af != null ){
			fileChooser.setPath( af.toString() );
			importLabel = af.toString();
		}

        UiUtils.addSeparator(this);

        addRestoreOptions();

		// The BSON options section fills the width but does not take extra vertical space.
		createBsonOptionsSection(this).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		targetText.setText(tabTitle(taskName));
	}
	
	/**
	 * A two-column area holding the source file row and the target connection group.
	 */
	private void buildSourceSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout( GridLayoutBuilder.create().margins( 10, 5).columns( 2).build() );
		composite.setLayoutData( LayoutDataBuilder.create().grab( true, false).build());
		buildSourceFileRow(composite);
		buildTargetGroup(composite);
	}

	/**
	 * The database box controls the database field and the collection box. Unchecking it also
	 * unchecks the collection box, and the collection field is enabled only with both boxes
	 * checked. E.g. both checked, then the database box is unchecked: the collection box becomes
	 * unchecked and disabled, and both fields are disabled.
	 */
	final void onDatabaseFilterToggled() {
		final boolean selection = filterDatabaseCheck.getSelection();
		databaseField.setEnabled(selection);
		filterCollectionCheck.setEnabled(selection);
		if (!selection && filterCollectionCheck.getSelection()){
			filterCollectionCheck.setSelection(false);
		}
		collectionField.setEnabled(filterCollectionCheck.getSelection() && filterDatabaseCheck.getSelection());
		refreshOptionStates();
		markDirty();
	}

	/**
	 * Only the collection field follows this box; the database rule is kept because the box is
	 * disabled while the database box is unchecked.
	 */
	final void onCollectionFilterToggled() {
		final boolean selection = filterCollectionCheck.getSelection();
		collectionField.setEnabled(selection);
		refreshOptionStates();
		markDirty();
	}

	private void buildSourceFileRow(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(
			GridLayoutBuilder.create().margins( 5, 5).build());
		composite.setLayoutData(
			LayoutDataBuilder.create().grab( true, false).build());
		Label sourceLabel = new Label(composite, SWT.NONE);
		sourceLabel.setText("Source file");
		final FontRegistry f = JFaceResources.getFontRegistry();
		final Font boldFont = f.getBold(JFaceResources.DEFAULT_FONT);
		sourceLabel.setFont(boldFont);
		
		// Each text change stores the path in importLabel and marks the tab dirty; the button asks
		// browseArchive for a path.
		fileChooser = PathField.create(composite, 
				(text) -> {importLabel = text; markDirty();}, 
				this::browseArchive)
			.build();
		fileChooser.setLayoutData( 
				LayoutDataBuilder.create().grab( true, false).build());
		fileChooser.setButtonText("Select file");
	}

    private void buildImportOptions(Composite parent) {
		Composite importOptions = new Composite(parent, SWT.NONE);
		importOptions.setLayout(GridLayoutBuilder.createCompact().spacing(0, 0).columns(2).equalWidth(false).build());
		importOptions.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Label importOptionsLabel = new Label(importOptions, SWT.NONE);
		importOptionsLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
        importOptionsLabel.setText("Import options");
		final FontRegistry f = JFaceResources.getFontRegistry();
		final Font boldFont = f.getBold(JFaceResources.DEFAULT_FONT);
		importOptionsLabel.setFont(boldFont);
		
		filterDatabaseCheck = new Button(importOptions, SWT.CHECK);
		filterDatabaseCheck.setText("Import data only for database ");
		setWidgetId(filterDatabaseCheck, "filterDBCheck");
		
		databaseField = new NameInputField(importOptions, "Type the database name or drag and drop");
		databaseField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		databaseField.addChangeListener( () -> {
			refreshOptionStates(); 
			markDirty(); 
			updateValidation();});
		
		filterCollectionCheck = new Button(importOptions, SWT.CHECK);
		filterCollectionCheck.setText("Import data only for collection ");
		setWidgetId(filterCollectionCheck, "filterCollectionCheck");
		
		collectionField = new NameInputField(importOptions, "Type the collection name or drag and drop" );
		collectionField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		collectionField.addChangeListener( () -> {
            refreshOptionStates();
            markDirty();
            updateValidation();
        });
		
		filterDatabaseCheck.addSelectionListener( new PanelSelectionListener(this));
		filterCollectionCheck.addSelectionListener( new ImportSelectionListener(this));
		
		// A blank database filter in the unit means the whole archive is imported. For a new unit,
		// targetsAll is true, so the collection field is disabled, the collection box unchecked
		// and the database box unchecked. The two toggle calls then disable both fields.
		boolean targetsAll = StringUtils.isBlank( importUnit.getOptions().getDatabaseFilter() );
		databaseField.setEnabled( ! databaseField.getValue().isPresent());
		collectionField.setEnabled( databaseField.isEnabled() 
				&& ! collectionField.getValue().isPresent()
				&& ! targetsAll);
		filterDatabaseCheck.setSelection( !targetsAll );
		filterCollectionCheck.setSelection( collectionField.isEnabled() );
		onDatabaseFilterToggled();
		onCollectionFilterToggled();

		// Only the first dropped node is used. Its connection becomes the target. A database node
		// sets the database filter; a collection node sets both filters from its database and
		// name. Any other node type only changes the connection.
		Consumer<List<TreeNode>> dropHandler = nodes -> {
			if (!nodes.isEmpty()) {
                TreeNode node = nodes.get(0);
                setTargetConnection(node.getConnection());
				if (node instanceof DatabaseNode) {
					filterDatabaseCheck.setSelection( true);
					onDatabaseFilterToggled();
					databaseField.setText( node.getName() );
				} else if (node instanceof CollectionNode) {
					// The database text is set before the database toggle runs, so the collection
					// box is already enabled when it is checked.
					String db = ((CollectionNode) node).getDatabaseName();
					String col = node.getName();
					filterDatabaseCheck.setSelection( true);
					databaseField.setText(db);
					onDatabaseFilterToggled();
					filterCollectionCheck.setSelection( true);
					onCollectionFilterToggled();
					collectionField.setText(col);
				}
			}			
		};
		// Drops are accepted as text on the options area and turned into tree nodes by
		// ListDropListener.
		final DropTarget d = new DropTarget(importOptions, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		d.setTransfer( new Transfer[]{ TextTransfer.getInstance()});
		final ListDropListener listener = new ListDropListener(importOptions, dropHandler);
		d.addDropListener( listener);
		if ( Platform.isLinux()){
			databaseField.setDropHandler( dropHandler );
			collectionField.setDropHandler( dropHandler );
		}
	}

	/**
	 * Adds this tab's checks to the inherited ones. Names are validated only for enabled fields,
	 * and the namespace is checked against the connection only when both enabled fields hold
	 * values.
	 */
	@Override
	protected List validateTarget() {
		List messages = super.validateTarget();

		if (getArchivePath() == null) {
			messages.add("No archive has been selected");
		}
		if (getTargetId() == null) {
			messages.add("No target connection selected");
		}
		if (databaseField.isEnabled()) {
			messages.addAll(PromptUtils.validateDatabaseName( databaseField.getValue().orElse("")));
		}
		if (collectionField.isEnabled()) {
			messages.addAll(PromptUtils.validateCollectionName( collectionField.getValue().orElse("")));
		}
		if (databaseField.isEnabled()
				&& collectionField.isEnabled()
				&& databaseField.getValue().isPresent()
				&& collectionField.getValue().isPresent()) {
			PromptUtils.checkNamespace(getConnection(), 
					databaseField.getValue().orElse(""), collectionField.getValue().orElse(""))
					.ifPresent( messages::add);
		}
		if ( optionFilter == null ){
			messages.add("No 'mongorestore' executable present");
		}
		// The gzip check runs only when a runner was found, so a missing executable gives one
		// message, not two.
		if (isGzipCompressed() 
				&& optionFilter != null
				&& !optionFilter.supports("--gzip")) {
            messages.add("The selected archive file is compressed but your mongodump executable does"
                    + " not support "
                    + " compression (the --gzip flag)");
        }
		return messages;
	}

    /**
     * Null or empty text gives null. A relative path is resolved against user.home, e.g.
     * "dumps/a.agz" with home "/home/u" gives "/home/u/dumps/a.agz". If the path cannot be parsed,
     * the error is logged and the last value assigned is returned: null if the first parse failed,
     * the relative path if only the second failed.
     */
    private Path getArchivePath() {
		if (TextUtils2.isEmpty(importLabel)){
			return null;
		}
        Path path = null;
        try {
			path = Paths.get(StringUtils.trimToEmpty(importLabel));
			if (!path.isAbsolute()) {
                String homeDir = System.getProperty("user.home");
                if (homeDir != null) {
                    // This second parse uses importLabel untrimmed, while the first used the
                    // trimmed text.
                    path = Paths.get(homeDir, importLabel);
                }
            }
        } catch (Throwable t) {
            Logger.warn(t, "Illegal file path in BSON Import.");
        }
		return path;
	}

	@Override
    protected boolean isGzipCompressed() {
        final Path p = getArchivePath();
		// No usable path counts as not compressed; otherwise ArchiveDetector inspects the file at
		// that path.
		if (p == null){
			return false;
		}
        return ArchiveDetector.isGzip( p );
	}

    @Override
	public List getSelectedSources() {
		// Returns importUnit as last set by the constructor, restoreImportUnit or
		// updateImportUnit; it is not rebuilt here.
		return Collections.singletonList(importUnit);
	}

    @SuppressWarnings("WeakerAccess")
    protected String browseArchive() {
		final File f = UiUtils.chooseFile(getShell(),
				"Select mongodump archive to import", 
				Optional.of(new String[]{"*.agz", "*.archive", "*"}),
				Optional.of(	new String[]{
						"GZipped Archive File (*.agz)", 
						"Archive File (*.archive)",
						"All Files (*.*)"}),
				Optional.empty());
		// A cancelled dialog gives null; a chosen file gives its absolute path.
		if (f == null){
			return null;
		}
		return f.getAbsolutePath();
	}



	@Override
	protected boolean supportsUsersRestore(){
		// Before the widgets exist, users restore is reported as unsupported.
		if (collectionField == null
				|| filterCollectionCheck == null) {
			return false;
		}
		// True when the collection box is unchecked, or when the collection field holds only
		// whitespace, e.g. " ".
		return (collectionField.getValue().isPresent()
				&& collectionField.getValue().get().trim().isEmpty())
				|| !filterCollectionCheck.getSelection();
	}
	
	@Override
	protected boolean supportsOplogReplay() {
		if (databaseField == null
				|| filterDatabaseCheck == null
				|| collectionField == null
				|| filterCollectionCheck == null) {
			return false;
		}
		// True only when neither filter applies: each name is empty or its box is unchecked, and
		// for the collection the box may also be disabled.
		return (databaseField.getValue().orElse("").isEmpty()
				|| !filterDatabaseCheck.getSelection())
					&& (collectionField.getValue().orElse("").isEmpty()
						|| !filterCollectionCheck.getSelection()
						|| !filterCollectionCheck.isEnabled());
	}

	/**
	 * Builds a new unit from the widgets. The database defaults to the inherited getDatabaseName()
	 * and is replaced by the field when the database box is enabled and checked. The collection is
	 * set only when its box is enabled and checked.
	 */
	private void updateImportUnit(){
		String db = getDatabaseName();
		if (filterDatabaseCheck.isEnabled() && filterDatabaseCheck.getSelection()){
			db = databaseField.getValue().orElse(null);
		}
		String col = null;
		if (filterCollectionCheck.isEnabled() && filterCollectionCheck.getSelection()){
			col = collectionField.getValue().orElse(null);
		}
		// The task is built only to obtain a new unit for these names; its name is not used
		// elsewhere.
		BsonArchiveImportTask j = new BsonArchiveImportTask("dummy", 
                getConnection(), db, col);
		// Relies on BsonArchiveImportTask putting an ArchiveImportUnit first in its unit list.
		ArchiveImportUnit u = (ArchiveImportUnit)j.getJob().getUnits().get(0);
		if (getArchivePath() != null){
			u.setArchiveFile( ExportPathUtils.toArchiveFile(getArchivePath()) );
		}
		// Arguments are the new unit's own ones, then --archive with the path, --gzip for a gzip
		// archive, then one argument per selected GUI option, in that order.
		List<CommandArgument> fopts = new ArrayList<>(u.getOptions().getArguments());
        if (getArchivePath() != null) {
            fopts.add(new CommandArgument("--archive", getArchivePath().toString()));
        }
		if (isGzipCompressed()){
			fopts.add( new CommandArgument("--gzip"));
		}
		allOptions().filter( GuiOption::isSelected).forEach( 
				opt -> fopts.add( opt.toArgument()));
		FormatOptionsList l = new FormatOptionsList(fopts);
		u.setFormatOptions(l);
		// The target takes the raw field values even when their filter boxes are unchecked.
		u.setTarget(new ExportSource(getTargetId(),
				databaseField.getValue().orElse(null),
				collectionField.getValue().orElse(null), 
                null));
		this.importUnit = u;
		// The refreshed unit becomes the job's only unit.
		importJob.setUnits( Collections.singletonList(importUnit));
	}
	
	@Override
	protected void setTargetConnection(Connection connection) {
		super.setTargetConnection(connection);
		// A new connection may find a different mongorestore, so the runner is located again,
		// which also refreshes the option states.
		loadRestoreTool();
	}

    /**
     * Writes the tab into a new state map. The import unit is saved as it stands, without calling
     * updateImportUnit first. The task name is stored only when the dialog has one.
     */
    public final BsonArchiveImportTab2 captureState() {
        BsonArchiveImportTab2 dto = new BsonArchiveImportTab2();
        writeBaseState(dto);
        saveSelectedPath(dto);
        saveDatabase(dto);
        saveCollection(dto);
        saveImportUnit(dto);
        saveOpLogText(dto);
        if (dialogHost.getTaskName() != null) {
            dto.put("taskName", dialogHost.getTaskName());
        }
        dto.put("importJobId", importJob.getId());
        dto.put("unsavedChanges", dirty);
        writeOptionState(dto);
        return dto;
    }

    private void saveSelectedPath(BsonArchiveImportTab2 dto) {
        // A null path is stored as "".
        dto.put("selectedPath", Strings.nullToEmpty(importLabel));
    }

    private void saveDatabase(BsonArchiveImportTab2 dto) {
        dto.put("database", getDatabase());
    }

    private void saveCollection(BsonArchiveImportTab2 dto) {
        dto.put("collection", getCollection());
    }

    private void saveOpLogText(BsonArchiveImportTab2 dto) {
        // A null oplog limit text is stored as "".
        dto.put("opLogText", Strings.nullToEmpty(oplogLimitOption.getText()));
    }

    private void saveImportUnit(BsonArchiveImportTab2 dto) {
        dto.put("importUnit", importUnit.toMap());
    }

    /**
     * Without a saved unit map, the unit chosen by the constructor is kept. Otherwise the unit is
     * rebuilt under the "BSONImportUnit" kind and becomes the job's only unit.
     */
    private void restoreImportUnit(BsonArchiveImportTab2 dto) {
        Map importMap = (Map) dto.get("importUnit");
        if ( importMap == null ) {
            return;
        }
        this.importUnit = (ArchiveImportUnit) ExportSpec.fromMap("BSONImportUnit", importMap );
        importJob.setUnits( Collections.singletonList(importUnit));
    }

    private void restoreSelectedPath(BsonArchiveImportTab2 dto) {
        String path = (String)dto.get("selectedPath");
        fileChooser.setPath(path);
        importLabel = path;
    }

    /**
     * Applies the same enablement rules as onDatabaseFilterToggled, but it neither unchecks the
     * collection box nor marks the tab dirty.
     */
    private void syncFilterState() {
        databaseField.setEnabled( filterDatabaseCheck.getSelection());
        filterCollectionCheck.setEnabled( filterDatabaseCheck.getSelection() );
        collectionField.setEnabled( filterCollectionCheck.getSelection() && filterDatabaseCheck.getSelection());
        refreshOptionStates();
    }

    private void restoreOpLogText(BsonArchiveImportTab2 dto) {
        String oplogText = (String) dto.get("opLogText");
        oplogLimitOption.setText(oplogText);
    }

    @Override
    public StateHolder getState() {
        // The tab's state is a fresh capture on each call.
        return captureState();
    }
}
