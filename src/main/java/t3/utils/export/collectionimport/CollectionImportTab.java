/*
 * Builds and runs a tab that configures copying one MongoDB collection into another with optional
 * field masking, saves the setup as a job, and restores it from saved state. Source and target
 * selections live in fields set through setSourceCollection and setTargetCollection, which move
 * connection-removal listeners, refresh the selectors and notify listeners. buildExportConfig
 * turns those fields into an ExportConfig, and buildJob serializes it for the JobDialog's save and
 * run callbacks. A loading flag blocks dirty marking while the constructors and the asynchronous
 * connection reopening fill in fields. After that, any edit marks the tab dirty, stars its title
 * and re-samples the JSON preview. Each of the three entry points (openFromJob,
 * createForConnection, ImportState.restore) builds the UI before it applies any selection.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppContext;
import app.eldanex.gui.ApplicableAction;
import app.eldanex.gui.CollectionSelector;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.events.DataSide;
import t3.eldanex.gui.datamasking.datamaskinggui.events.MaskingEditorDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.events.PickerResult;
import t3.eldanex.gui.observer.ChangeListener;
import t3.tasks.JobSpec;
import t3.jobs.JobSupport;
import t3.f.schedule.CloseConfirmDialog;
import t3.f.schedule.JobDialog;
import t3.f.schedule.JobDialogBuilder;
import t3.f.schedule.JobDialogHook;
import t3.f.schedule.JobExecutionConfirm;
import t3.f.schedule.JobExecutionKind;
import t3.f.schedule.JobHost;
import t3.utils.CloseGuard;
import t3.utils.FutureCallbacks;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.export.ExportHelper;
import t3.utils.export.ExportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.controls.JsonPreviewPane;
import t3.utils.export.imports.ExportConfig;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.imports.ExportTarget;
import t3.utils.gui.SelectionListener;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.transfer.importexport.sources.SampleQuery;
import t3.utils.masking.sample.runner.ConverterCallback;
import t3.utils.transfer.importexport.runners.SampleRunner;
import t3.utils.masking.sample.sink.SampleSink;
import t3.utils.connman.client.ClientConnections;
import com.mongodb.MongoClientOptions;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.swt.CollapsiblePane;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.ui.tabs.TabContainer;

/**
 * Serves as the change listener of its masking unit through onChanged, answers close requests
 * through canClose and confirmClose, and is rebuilt from ImportState by the state registry.
 */
public final class CollectionImportTab extends TabItemBase implements ChangeListener, JobHost, CloseGuard,
                                                                  SelectionListener {

	/**
	 * This boolean denotes whether this Collection Import tab has unsaved changes.
	 */
	private boolean unsavedChanges;

	/**
	 * Built in buildUi and null until then; it holds the job name, runs validateSettings, and
	 * calls back into buildJob and the save and run handlers.
	 */
	private JobDialog jobDialog;
	
	/**
	 * Source side of the copy; these three fields are replaced together by setSourceCollection,
	 * and all three become null when the source connection is removed.
	 */
	Connection sourceConnection;
	String sourceDatabase;
	String sourceCollection;
	
	/**
	 * Target side of the copy; setTargetCollection replaces these three fields together and also
	 * makes the connection the tab's own.
	 */
	Connection targetConnection;
	String targetDatabase;
	String targetCollection;
	
	/**
	 * Written into the target ExportSource; it is OVERWRITE_EXISTING for new and restored tabs and
	 * comes from the saved spec when a tab is opened from a job.
	 */
	InsertionMode insertionMode;
	Combo insertionModeCombo;

	// Local field to indicate whether a suppressive change is being made.
	private boolean loading = true;

	private CollectionSelector sourceSelector;
	private CollectionSelector targetSelector;

	JsonPreviewPane jsonPreview;
	private ExportHelper sourceListener;
	private ExportHelper targetListener;

	/**
	 * Kept as fields so that the same instance passed to addListener can later be passed to
	 * removeListener; each one clears its side when its connection is removed.
	 */
	private final ConnectionListener targetConnectionListener = connection -> onTargetRemoved();
	private final ConnectionListener sourceConnectionListener = connection -> onSourceRemoved();

    Label maskingStatusLabel;
    /**
     * Starts as an empty unit; the job's masking config or the unit read from saved state replaces
     * it, and the replacement is bound to the tab either way.
     */
    MaskingUnit srcMaskingUnit = MaskingUnit.create(new MaskingUnitFactory(), "", "");
	private ExportJob exportJob;
	private TabContainer parentTabItem;
	private static final String TAB_NAME = "CollectionImportTab";
	/**
	 * Target id read from saved state; buildExportConfig uses it until the target connection has
	 * been reopened.
	 */
	private UUID targetConnectionId;

	public static CollectionImportTab openFromJob(Composite controlParent, TabContainer tabItem, 
	                                              String jobName, ExportJob xjob) {
		CollectionImportTab tab = new CollectionImportTab(controlParent, tabItem, jobName, xjob);
		tab.registerState();
		return tab;
	}
	private CollectionImportTab(Composite controlParent, TabContainer tabItem, String jobName, ExportJob xjob) {
		this(controlParent, tabItem);
		// Only the first spec is read, and it is also cast to ExportConfig when loaded, so the job
		// is expected to hold an ExportConfig at index 0.
		ExportSpec config = (ExportSpec) xjob.getSpecs().get(0);
		
		insertionMode = config.getTargetSpec().getInsertionMode();
		
		ExportSource exportSource = config.getTargetSpec();
		insertionMode = exportSource.getInsertionMode();
		srcMaskingUnit = exportSource.getMaskingConfig();

		// The UI is built before loadFromExportConfig because that method's callbacks refresh the
		// selectors and the preview.
		buildUi(tabItem, jobName);
		
		loadFromExportConfig((ExportConfig) config);
		
		bindMaskingUnit(srcMaskingUnit);
		
		MaskedFieldsView view = srcMaskingUnit.getMaskedFieldsView();
		refreshMaskedCount(view);
		// The tab opens clean, and loading is cleared only after all setup, so nothing above can
		// mark it dirty.
		unsavedChanges = false;
		loading = false;
	}
	public static CollectionImportTab createForConnection(Composite controlParent, TabContainer tabItem, 
	                                                      Connection connection, String database, String collection) {
		CollectionImportTab tab = new CollectionImportTab(controlParent, tabItem, null, connection, database,
		                                                  collection);
		tab.registerState();
		return tab;
	}
	private CollectionImportTab(Composite controlParent, TabContainer tabItem, String jobName, Connection connection, 
	                            String database, String collection) {
		this(controlParent, tabItem);
		
		insertionMode = InsertionMode.OVERWRITE_EXISTING;

		buildUi(tabItem, jobName);

		// A target is preset only when a connection and non-blank database and collection names
		// are all given; ("shop", " ") fails the check, and the selector keeps its prompt.
		if (connection != null && StringUtils.isNoneBlank(database, collection)) {
			setTargetCollection(connection, database, collection, false);
		}

		bindMaskingUnit(srcMaskingUnit);
		unsavedChanges = false;
		loading = false;
	}


	private CollectionImportTab(Composite parent, TabContainer tabItem) {
		super(parent, SWT.NONE, null, null);
		parentTabItem = tabItem;
		// When the containing tab item is replaced, the dialog's shell and parentTabItem switch to
		// the new item.
		parentTabItem.addReplaceListener((oldTabItem, newTabItem) -> setTabItem(newTabItem));
		
		// Starts with no specs; buildJob puts in the single spec each time a job is built.
		exportJob = new ExportJob(Collections.emptyList());
	}

	@SuppressWarnings("unchecked")
	private CollectionImportTab(ImportState state, StateReader registry) {
		// Delegates to the connection constructor with no connection, which builds the UI and
		// clears loading, so loading is set again below while saved values are applied.
		this((Composite) registry.getValue("parent"),
		     (TabContainer) registry.getValue("tabItem"),
		     (String) state.getValue("taskName"),
		     null, null, null);
		loading = true;
		// Reuses the saved job id when there is one, so the id stays the same across sessions;
		// otherwise a random id is assigned.
		if (state.getValue("importJobId") != null) {
			exportJob.setId((UUID) state.getValue("importJobId"));
		} else {
			exportJob.setId(UUID.randomUUID());
		}
		
		// Held so that buildJob can still name the target connection before restoreConnection has
		// reopened it.
		targetConnectionId = (UUID) state.getValue("targetConnectionId");
		
		registerState();

		readUnsavedState(state);
		readMaskingUnit(state);
		// The job is built from the fields set so far; the collections themselves arrive later
		// through the connection callbacks.
		TabManager.getInstance().registerTab(this,  buildJob(jobDialog.getJobName(), false));
		
		// Runs once the target connection has been reopened; loading is raised around the setter
		// in the same way as during construction.
		restoreConnection(state, connection -> {
			loading = true;
			if (state.getValue("targetDatabase") != null && state.getValue("targetCollection") != null) {
				setTargetCollection(connection, (String) state.getValue("targetDatabase"), (String) state.getValue("targetCollection"), false);
			}
			loading = false;
		});
		restoreSourceConnection(state, connection -> {
			loading = true;
			if (state.getValue("sourceDatabase") != null && state.getValue("sourceCollection") != null) {
				setSourceCollection(connection, (String) state.getValue("sourceDatabase"), (String) state.getValue("sourceCollection"), false);
				// The preview is queued only on the source side because it samples the source
				// collection.
				UiUtils.asyncExec(jsonPreview, this::refreshPreview);
			}
			loading = false;
		} );
		// The connection callbacks may run after this point, which is why each of them raises and
		// clears loading itself.
		loading = false;


	}

	private void setTabItem(TabContainer tabItem) {
		jobDialog.setShell(tabItem.getContent().getShell());
		parentTabItem = tabItem;
	}
	
	/**
	 * Upon any change, the tab as a whole will be considered dirty and a new preview will be made.
	 */
	@Override
	public void resetJob() {
		markDirtyAndRefresh();
	}
	final void markDirtyAndRefresh() {
		// Nothing happens while loading or after the tab item is disposed. The star is added only
		// once: a title of "Import A" becomes "Import A*" on the first edit, and it stays that way
		// until onSave sets the job name as the title.
		if (parentTabItem.isDisposed() || loading) return;
		if (!unsavedChanges) {
			unsavedChanges = true;
			parentTabItem.setText(parentTabItem.getText() + "*");
		}
		// Listeners, the preview and the masked-field count are refreshed on every edit, not only
		// on the first.
		UiUtils.runLater(this::notifyChanged);
		UiUtils.asyncExec(jsonPreview, this::refreshPreview);
		UiUtils.runIfNotDisposed(maskingStatusLabel, () -> {
			MaskedFieldsView view = srcMaskingUnit.getMaskedFieldsView();
			refreshMaskedCount(view);
		});
	}
	
	

	/**
	 * Given an ExportConfig, assign local sourceCollection, sourceDatabase, targetCollection, targetDatabase fields. 
	 * @param config an instance of ExportConfig which contains all the necessary info to populate this CollectionImportTab.
	 */
	private void loadFromExportConfig(ExportConfig config) {
		
		// ExportTarget holds the source side and ExportSource holds the target side, as in
		// buildExportConfig; each entry is looked up in the store by id and skipped if it is
		// missing.
		ExportTarget exportTarget = config.getCollectionSource();
		ConnectionEntry targetEntry = ConnectionStore.getInstance().getEntry(exportTarget.getConnectionId());
		ExportSource exportSource = config.getTargetSpec();
		ConnectionEntry sourceEntry = ConnectionStore.getInstance().getEntry(exportSource.getConnectionId());
		if (sourceEntry != null) {
			// Opening is asynchronous; on success the selection is applied on the UI thread
			// without marking the tab dirty, and a null future applies nothing.
			ListenableFuture<Connection> future = AppContext.getInstance().getConnectionManager().openConnection(sourceEntry);
			if (future != null) {
				FutureCallbacks.onSuccess(future, connection ->
						UiUtils.runOnDisplay(getDisplay(), () -> {
							setTargetCollection(connection, exportSource.getDatabaseName(), exportSource.getCollectionName(), false);
							notifyChanged();
						}));
			}
		}

		if (targetEntry != null) {
			ListenableFuture<Connection> future = AppContext.getInstance().getConnectionManager().openConnection(targetEntry);
			if (future != null) {
				FutureCallbacks.onSuccess(future, connection ->
						UiUtils.runOnDisplay(getDisplay(), () -> {
							ExportTarget source = config.getCollectionSource();
							setSourceCollection(connection, source.getSourceDatabase(), source.getSourceCollection(), false);
							// The preview is refreshed only here, after the source is known,
							// because it samples the source.
							UiUtils.asyncExec(jsonPreview, this::refreshPreview);
							notifyChanged();
						})
                );
			}
		}

	}
	
	/**
	 * Build an instance of JobSpec from the serialized ExportJob.
	 * The ExportJob is given a List with a single ExportSpec, created with method {@link #buildExportConfig()}.
	 */
	private JobSpec buildJob(String jobName, boolean startJob) {

		// The spec is rebuilt from the current fields on every call, so save and run always see
		// the latest selections.
		exportJob.setSpecs(Collections.singletonList(buildExportConfig()));

		// Starting a job regenerates its id, so a started job gets a fresh id, while saving and
		// restoring keep the existing one.
		if (startJob) {
			exportJob.regenerateId();
		}

		return new JobSpec(jobName, exportJob.serialize());
		
	}

	final ExportSpec buildExportConfig() {
		// Until the target connection is reopened after a restore, the saved id is used, so saving
		// during that time keeps the target.
		UUID targetConnectionId = this.targetConnection == null ?
				this.targetConnectionId : this.targetConnection.getId();

		UUID sourceConnectionId = this.sourceConnection != null ?
				this.sourceConnection.getId() : null;

		// Source fields go into ExportTarget, and target fields plus insertion mode and masking go
		// into ExportSource; loadFromExportConfig reads them back the same way.
		return new ExportConfig(new ExportTarget(sourceConnectionId, sourceDatabase, sourceCollection),
				new ExportSource(targetConnectionId, targetDatabase, targetCollection, insertionMode)
						.withMasking(srcMaskingUnit));
	}



	/**
	 * Returns one message per problem and an empty list when ready. A fresh tab with nothing
	 * selected yields four: no source connection, no source collection, no target connection and
	 * no target collection. A connection deleted from the store gives the "no longer saved"
	 * message instead of "not selected".
	 */
	private List validateSettings() {
		List alerts = new ArrayList();

		if (sourceConnection == null) {
			alerts.add(ALERT_NO_SOURCE_CONNECTION_SELECTED);

		} else {
			ConnectionEntry sourceConnectionEntry = ConnectionStore.getInstance().getEntry(sourceConnection.getId());
			if (sourceConnectionEntry == null) {
				alerts.add(ALERT_INVALID_SOURCE_CONNECTION);
			}
		}
		if (Strings.isNullOrEmpty(sourceDatabase) || Strings.isNullOrEmpty(sourceCollection)) {
			alerts.add(ALERT_NO_SOURCE_COLLECTION_SELECTED);
		}
		if (targetConnection == null) {
			alerts.add(ALERT_NO_TARGET_CONNECTION_SELECTED);
		} else {
			ConnectionEntry targetConnectionEntry = ConnectionStore.getInstance().getEntry(targetConnection.getId());
			if (targetConnectionEntry == null) {
				alerts.add(ALERT_INVALID_TARGET_CONNECTION);
			}
		}
		if (Strings.isNullOrEmpty(targetDatabase) || Strings.isNullOrEmpty(targetCollection)) {
			alerts.add(ALERT_NO_TARGET_COLLECTION_SELECTED);
		}

		return alerts;
	}

	private static final String ALERT_NO_SOURCE_CONNECTION_SELECTED = "No source connection selected";
	private static final String ALERT_NO_TARGET_CONNECTION_SELECTED = "No target connection selected";
	private static final String ALERT_NO_SOURCE_COLLECTION_SELECTED = "No source collection selected";
	private static final String ALERT_NO_TARGET_COLLECTION_SELECTED = "No target collection selected";
	private static final String ALERT_INVALID_SOURCE_CONNECTION = "The source connection set for this Import operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection.";
	private static final String ALERT_INVALID_TARGET_CONNECTION = "The target connection set for this Import operation is no longer saved in the Connection Manager. Please select a valid MongoDB target connection.";

	private void buildUi(TabContainer tabItem, String jobName) {

		setLayout(GridLayoutBuilder.fillDefaults().margins(5, -1).build());
		final GridData gdMainComposite =  LayoutDataBuilder.fill().grab(true, true).create();
		setLayoutData(gdMainComposite);

		// The dialog calls back into this tab: validateSettings for alerts, buildJob to produce
		// specs, and unsavedChanges for its dirty check.
		jobDialog = new JobDialogBuilder<JobSpec>()
				.name(jobName)
				.description("CollectionImport Tab")
				.validator(this::validateSettings)
				.shell(getShell())
				.jobFactory(this::buildJob)
				.onSave(spec -> {
					
					// Saving renames the tab to the job name, which drops the star added by
					// markDirtyAndRefresh, then clears the dirty flag and registers the tab again
					// with the saved spec.
					if (!tabItem.isDisposed()) {
						tabItem.setText(spec.getName());
					}
					unsavedChanges = false;
					TabManager.getInstance().registerTab(CollectionImportTab.this, spec);
		notifyChanged();
				} )
				.onRun(() -> {
		// Running asks for confirmation of one job, and declining runs nothing.
		if (!JobExecutionConfirm.confirm(getShell(), 1, JobExecutionKind.JOB_EXECUTION)) {
					return;
		}

		// The job is built without regenerating its id, and its specs are checked before it is
		// handed to the application to run.
		ExportJob job = buildJob(jobName, false).toExportJob();

			JobSupport.checkSpecs(getShell(), job.getSpecs());
					AppContext.getInstance().runJob(job, false);
				})
				.dirtyCheck(() -> unsavedChanges)
				.build();
		new JobDialogHook(this, SWT.NONE, jobDialog);
		UiUtils.addSeparator(this);

		// SplitPane (config on top, JSON on bottom)

			SplitPane splitPaneAdvanced = new SplitPane(this, SWT.VERTICAL);
		splitPaneAdvanced.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());
		splitPaneAdvanced.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());

				Composite configPane = new Composite(splitPaneAdvanced, SWT.NONE);
		configPane.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).build());

				Composite connectionsPanel = new Composite(configPane, SWT.NONE);

		connectionsPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).margins(0, 0).equalWidth(false).build());
		connectionsPanel.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());

		this.buildSourceSection(connectionsPanel);
		this.buildTargetSection(connectionsPanel);
		UiUtils.addSeparator(configPane);
		this.buildInsertionModeSection(configPane);
		UiUtils.addSeparator(configPane);
		this.buildMaskingSection(configPane);

		this.buildPreviewSection(splitPaneAdvanced);
		// Gives 70 percent of the height to the configuration and 30 percent to the JSON preview.
		splitPaneAdvanced.setWeights(new int[] { 70, 30 });

	}

	private void buildMaskingSection(Composite configPane) {
		Composite maskingPanel = new Composite(configPane, SWT.NONE);
		maskingPanel.setLayout(GridLayoutBuilder.swtDefaults().build());
		maskingPanel.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		
		
		Label maskingLabel = new Label(maskingPanel, SWT.NONE);
		maskingLabel.setLayoutData(LayoutDataBuilder.fill().grab(false, false).create());
		maskingLabel.setText("Data masking");
		Font font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		maskingLabel.setFont(font);

		
		// panel with the status label and the button opening the data masking editor
		Composite maskingControlPanel = new Composite(maskingPanel, SWT.NONE);
		maskingControlPanel.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).build());
		maskingControlPanel.setLayoutData(LayoutDataBuilder.standard().grab(true, false).create());

		maskingStatusLabel = new Label(maskingControlPanel, SWT.NONE);
		final GridData gdMaskingStatusLabel = LayoutDataBuilder.fill().grab(true, false).create();
		maskingStatusLabel.setLayoutData(gdMaskingStatusLabel);
		// Default text; refreshMaskedCount replaces it with the count when data masking is
		// available.
		maskingStatusLabel.setText("There are currently no masked fields");
		

		ToolBar toolbar = WidgetFactory.TOOL_BAR.createControl(maskingControlPanel);
		toolbar.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(10, 5).build());
		toolbar.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		ToolItem itemMaskingEditor = new MaskingToolItem(this, toolbar, SWT.PUSH, maskingPanel);
		itemMaskingEditor.setImage(IconRegistry.getImage(IconKey.DataMasking));
		itemMaskingEditor.setText("Open field masking editor");
		// The listener refuses to open the editor until a source collection has been chosen.
		itemMaskingEditor.addSelectionListener(new MaskingEditorListener(this));
		itemMaskingEditor.setEnabled(true);
	} // end of buildMaskingSection()


	/**
	 * Opens the field masking editor dialog, refreshing the preview first
	 * if the masking unit has no fields view yet.
	 */
	
	final void openMaskingEditor() {
		
		if (this.srcMaskingUnit == null) {
			Logger.warn("data masking unit is null");
			return;
		}
		
		if (this.srcMaskingUnit.getMaskedFieldsView() == null) {
			refreshPreview();
		}

		MaskingEditorDialog dialog = new MaskingEditorDialog(getShell(), srcMaskingUnit);
		dialog.open();
		

	} // end of openMaskingEditor()

	private void refreshMaskedCount(MaskedFieldsView view) {
		// Without data masking, the label keeps its current text.
		if (!JobSupport.isDataMaskingAvailable()) {
			return;
		}
		// A unit that has no fields view yet counts as zero masked fields.
		final int maskedCount = view == null ? 0 : view.getMaskedFieldCount();
		JobSupport.showMaskedCount(maskingStatusLabel, maskedCount);
	}

	private void buildPreviewSection(Composite splitPaneAdvanced) {
		Composite previewPane = new Composite(splitPaneAdvanced, SWT.NONE);
		previewPane.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());
		previewPane.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
		CollapsiblePane cjsonPreview = new CollapsiblePane(previewPane, true);
		cjsonPreview.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
		Composite cjsonContent = new Composite(cjsonPreview, SWT.NONE);
		cjsonContent.setLayoutData(LayoutDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		cjsonContent.setLayout(GridLayoutBuilder.swtDefaults()
		                                        .equalWidth(false)
		                                        .margins(0, 0)
		                                        .extendedMargins(0, 0, 0, 0)
		                                        .spacing(0, 0)
		                                        .build());

		
		jsonPreview = new JsonPreviewPane(cjsonContent, SWT.NONE);
		jsonPreview.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
		cjsonPreview.addSection("JSON Preview", cjsonContent);
	}

	private void refreshPreview() {
		// With no source connection, the preview is cleared and no query is made.
		if (sourceConnection == null) {
			jsonPreview.clear();
			return;
		}
		// Samples at most 10 documents from the selected source database and collection.
		SampleQuery query = new SampleQuery(ClientConnections.open(sourceConnection, MongoClientOptions.builder().build()),
		                                    FindQueryBuilder.create(sourceDatabase, sourceCollection).limit(
				                                    10), true, true);
		final SampleSink sink = new SampleSink();
		final MaskedFieldsView maskedFieldsView = srcMaskingUnit.getMaskedFieldsView();
		
		List maskingDetails = new ArrayList<>();
		// Masked fields are applied to the sample only when data masking is available and the unit
		// has a fields view; otherwise the list stays empty and the preview shows raw documents.
		if (JobSupport.isDataMaskingAvailable() && maskedFieldsView != null) {
			maskingDetails = maskedFieldsView.getMaskedFields();
		}
		
		final MaskingContext maskingContext = new MaskingContext(sink, maskingDetails, null);
		final SampleRunner sampleRunner = new SampleRunner(query, maskingContext);
		// Results go to ExportMaskingListener with the same sink; the pane is marked busy before
		// the runner starts on the common fork-join pool, which keeps the UI thread free.
		sampleRunner.setListener(new ConverterCallback(new ExportMaskingListener(this, sink)));
		jsonPreview.setBusy(true);
		CompletableFuture.runAsync(sampleRunner);
	}



	private void buildInsertionModeSection(Composite configPane) {

		Composite insertionModeComposite = new Composite(configPane, SWT.NONE);
		insertionModeComposite.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).spacing(0, 5).build());
		final GridData gdInsertionComposite = LayoutDataBuilder.standard()
		                                                              .align(SWT.FILL,
		                                                                     SWT.CENTER)
		                                                              .grab(true, false)
		                                                              .create();
		insertionModeComposite.setLayoutData(gdInsertionComposite);
		
		Label insertionModeLabel = new Label(insertionModeComposite, SWT.NONE);
		insertionModeLabel.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		insertionModeLabel.setText("Insertion mode");
		Font boldFont = JFaceResources.getFontRegistry()
		                          .getBold(JFaceResources.DEFAULT_FONT);
		insertionModeLabel.setFont(boldFont);
			insertionModeCombo = WidgetFactory.COMBO.createControl(insertionModeComposite);
		// One item per InsertionMode in declaration order, each labelled with its long
		// description.
		insertionModeCombo.setItems(EnumSet.allOf(InsertionMode.class).stream().map(InsertionMode:: toLongDescription).toArray(String[] ::new));
		insertionModeCombo.setLayoutData(LayoutDataBuilder.standard().create());
		insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
		insertionModeCombo.addSelectionListener(new InsertionModeListener(this));
			registerControl(insertionModeCombo, "comboMode");

	} // end of buildInsertionModeSection()

	private void buildSourceSection(Composite connectionsPanel) {

		Composite sourceSection = new Composite(connectionsPanel, SWT.NONE);
		sourceSection.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(0, 0, 0, 0).build());
		GridData gdSource = LayoutDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
		sourceSection.setLayoutData(gdSource);

				Label sourceHeader = new Label(sourceSection, SWT.NONE);
		final GridData gdSourceHeader = LayoutDataBuilder.fill().grab(true, false).create();
		sourceHeader.setLayoutData(gdSourceHeader);
		sourceHeader.setText("Source collection");
		Font cfont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		sourceHeader.setFont(cfont);

		sourceListener = new SourceListener(this);

			// The selector gets three callbacks: a label supplier, a picker action, and a handler
			// for a list of tree nodes.
			sourceSelector = new CollectionSelector(sourceSection, ApplicableAction.CHANGE_SOURCE, () -> {
			// Shows "connection > database > collection", for example "Local > shop > orders", or
			// shows a prompt if any part is missing.
			if (sourceConnection != null && sourceDatabase != null && sourceCollection != null) {
				return sourceConnection.getConnectionEntry()
						       .getName() + " > " + sourceDatabase + " > " + sourceCollection;
			} else {
				return "Select source collection";
			}
		}, () -> {
			// A null connection from the manager ends the action without opening the picker.
			Connection currentConnection = AppContext.getInstance().getConnectionManager().connect(false);
			if(currentConnection == null) {
				return;
			}

            CollectionPickerDialog selector = new CollectionPickerDialog(getShell(), DataSide.SOURCE, PickerResult.of(currentConnection.getId(), null, null)).setMultiSelect(false);
			// Any result code other than 0 leaves the selection unchanged.
			if (selector.open() != 0) return;
			PickerResult result = selector.getResult();
			applySourceCollection(currentConnection, result.getDatabase(), result.getCollection());

		}, nodes -> {
			// Only a single node is accepted; zero or several nodes are ignored without a message,
			// while a single node that is not a collection shows an error.
			if (nodes.size() != 1) {
						return;
			} else {
				TreeNode node = (TreeNode) nodes.get(0);
						if (!(node instanceof CollectionNode)) {
					MessageDialogs.showError(getShell(),
					                        "Invalid Import Source",
					                        "Selected source must be a collection node");
				} else {
					CollectionNode collectionNode = (CollectionNode) node;
					// The node name is used as the collection name; applying it marks the tab
					// dirty and resets masking.
					applySourceCollection(collectionNode.getConnection(),
					                               collectionNode.getDatabaseName(),
					                               node.getName()
                    );
				}
			}
		});
		// Refreshes once at build time so that the selector shows its initial label.
		UiUtils.runIfNotDisposed(sourceSelector, () -> sourceSelector.refresh(sourceListener));

	}

	private void buildTargetSection(Composite connectionsPanel) {

				Composite targetSection = new Composite(connectionsPanel, SWT.NONE);
		targetSection.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(0, 0, 0, 0).build());
				final GridData gdTarget = LayoutDataBuilder.standard()
		                                                     .align(SWT.FILL, SWT.CENTER)
		                                                     .grab(true, false)
		                                                     .create();
		targetSection.setLayoutData(gdTarget);

				Label targetHeader = new Label(targetSection, SWT.NONE);
		targetHeader.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		targetHeader.setText("Target collection");
		Font cfont = JFaceResources.getFontRegistry()
		                          .getBold(JFaceResources.DEFAULT_FONT);
		targetHeader.setFont(cfont);

		targetListener = new TargetListener(this);


			// Mirrors the source selector, but applyTargetCollection keeps the masking unit and
			// also updates the tab's own connection.
			targetSelector = new CollectionSelector(targetSection, ApplicableAction.CHANGE_TARGET, () -> {
			if (targetConnection != null && targetDatabase != null && targetCollection != null) {
				return targetConnection.getConnectionEntry()
						       .getName() + " > " + targetDatabase + " > " + targetCollection;
			} else {
				return "Select target collection";
			}
		}, () -> {
			Connection currentConnection = AppContext.getInstance().getConnectionManager().connect(false);
			if(currentConnection == null) {
				return;
			}

            CollectionPickerDialog selector = new CollectionPickerDialog(getShell(), DataSide.TARGET, PickerResult.of(currentConnection.getId(), null, null)).setMultiSelect(false);
			if (selector.open() != 0) return;
			PickerResult result = selector.getResult();
			applyTargetCollection(currentConnection, result.getDatabase(), result.getCollection());

		}, nodes -> {
			if (nodes.size() != 1) {
						return;
			} else {
				TreeNode node = (TreeNode) nodes.get(0);
						if (!(node instanceof CollectionNode)) {
					MessageDialogs.showError(getShell(),
					                        "Invalid Import Target",
					                        "Selected target must be a collection node");
				} else {
					CollectionNode collectionNode = (CollectionNode) node;
					applyTargetCollection(collectionNode.getConnection(),
					                               collectionNode.getDatabaseName(),
					                               node.getName()
                    );
				}
			}
		});
		UiUtils.runIfNotDisposed(targetSelector, () -> targetSelector.refresh(targetListener));
	}

	private void setSourceCollection(Connection connection, String database, String collection, boolean markDirty) {
		// The listener moves from the old connection to the new one, so removing the old
		// connection no longer clears this side.
		unregisterSourceListener();
				this.sourceConnection = connection;
		this.sourceDatabase = database;
		this.sourceCollection = collection;
		registerSourceListener();

		if (markDirty) {
			markDirtyAndRefresh();
			// A user change of source discards the masked-field choices made for the previous
			// collection, while loads with markDirty false keep them.
			this.srcMaskingUnit.reset();
		}

		UiUtils.runIfNotDisposed(sourceSelector, () -> sourceSelector.refresh(sourceListener));
		
		// Listeners are notified even when markDirty is false, so loaded selections reach them
		// too.
		this.notifyChanged();

	}

	private void applySourceCollection(Connection currentConnection, String database, String collection) {
		setSourceCollection(currentConnection, database, collection, true);
	}
	private void setTargetCollection(Connection connection, String database, String collection, boolean markDirty) {
		unregisterTargetListener();
		
		// The target connection also becomes the tab's own connection, which writeConnectionState
		// saves as targetConnectionId.
		setConnection(connection);

		this.targetConnection = connection;
				this.targetDatabase = database;
		this.targetCollection = collection;
		registerTargetListener();

		if (markDirty) {
			markDirtyAndRefresh();
		}

		UiUtils.runIfNotDisposed(targetSelector, () -> targetSelector.refresh(targetListener));

		this.notifyChanged();
	}


	private void applyTargetCollection(Connection currentConnection, String database, String collection) {
		setTargetCollection(currentConnection, database, collection, true);
	}
	/**
	 * Fired when a connection is removed. Clearing the side this way marks the tab dirty, because
	 * the saved job no longer points to a usable connection. The connections closed when the
	 * program ends leave the tab as it is: the window's state was saved as it closed.
	 */
	private void onTargetRemoved() {
		if (AppContext.getInstance().isClosing()) return;
				unregisterTargetListener();
				applyTargetCollection(null, null, null);
	}
	private void onSourceRemoved() {
		if (AppContext.getInstance().isClosing()) return;
		unregisterSourceListener();
		applySourceCollection(null, null, null);
	}

	
	
	private void registerTargetListener() {
		// A null connection, as after a removal, registers nothing.
		if (targetConnection != null && targetConnectionListener != null) {
			targetConnection.addListener(targetConnectionListener);
		}
	}
	
	private void registerSourceListener() {
		if (sourceConnection != null && sourceConnectionListener != null) {
			sourceConnection.addListener(sourceConnectionListener);
		}
	}
	private void unregisterTargetListener() {
		if (targetConnection != null && targetConnectionListener != null) {
			targetConnection.removeListener(targetConnectionListener);
		}
	}
	
	private void unregisterSourceListener() {
		if (sourceConnection != null && sourceConnectionListener != null) {
			sourceConnection.removeListener(sourceConnectionListener);
		}
	}

	@Override
	public void onChanged(Object event) {
		// The preview is refreshed directly, so masking edits made while loading still update it;
		// markDirtyAndRefresh then marks the tab dirty once loading is over.
		refreshPreview();
		markDirtyAndRefresh();
	}
	
			private void bindMaskingUnit(MaskingUnit unit) {
		// The tab removes itself from the unit on dispose, so a unit kept elsewhere stops calling
		// into a disposed tab.
		unit.addListener(this);
		this.addDisposeListener(event -> unit.removeListener(this));
	}
	
	@Override
	public boolean canClose() {

		// A clean tab closes at once. Otherwise the tab is revealed and a dialog is shown: result
		// 0 closes, and any other result closes only if unsavedChanges has been cleared in the
		// meantime, as onSave does when the job is saved.
		if (!unsavedChanges) {
			return true;
		}

		UiUtils.reveal(this);
		CloseConfirmDialog dlg = new CloseConfirmDialog(getShell(), jobDialog);
		if (dlg.open() == 0) {
			return true;
		}

		return !unsavedChanges;
	}
	

	@Override
	public boolean confirmClose(boolean ignored) {
		// The flag is ignored, and closing follows canClose.
		return canClose();
	}
	/**
	 * Inspect the state. If it contains a field "unsavedChanges", read it in and assign it to the local boolean field unsavedChanges.
	 * @param state the saved state being used in the restoration process. 
	 */
	
	private void readUnsavedState(ImportState state) {
		// A missing key leaves the current flag as it is, so a tab restored with true stays marked
		// as unsaved.
		Boolean renamed = (Boolean) state.getValue("unsavedChanges");
		if (renamed == null) return;
		unsavedChanges = renamed;
	}

	// Methods for State
	public ImportState buildState() {
		// Writes unsavedChanges, both connection ids, taskName when the job is named, each side's
		// database and collection when both are set, dmUnit, and the base state; the restoring
		// constructor reads these same keys.
		ImportState state = new ImportState();
		writeUnsavedState(state);
		writeConnectionState(state);
		if (jobDialog.getJobName() != null) {
			state.putValue("taskName", this.jobDialog.getJobName());
		}
		writeSourceCollection(state);	
		writeTargetCollection(state);
		writeBaseState((StateHolder) state);
		writeMaskingUnit(state);
		return state;
	}
	
	/**
	 * Using its own key ("dmUnit"), write out a single nested map that represents the MaskingUnit.
	 */
	private void writeMaskingUnit(ImportState state) {
        state.putValue("dmUnit", srcMaskingUnit.toMap());
	}
	
	/**
	 * Using its own key ("dmUnit"), read in a Map and use it to instantiate a MaskingUnit.
	 * If anything goes wrong, the local maskingUnit is not updated.
	 */
	private void readMaskingUnit(ImportState state) {
		try {
            srcMaskingUnit = MaskingUnit.fromMap(new MaskingUnitFactory(), 
					(Map) state.getValue("dmUnit"));
			bindMaskingUnit(srcMaskingUnit);
		} catch (Exception e) {
			Logger.error(e);
		}
		// Runs after a failed read as well, showing the count of whichever unit is kept.
		MaskedFieldsView view = srcMaskingUnit.getMaskedFieldsView();
		refreshMaskedCount(view);
	}
	
	/**
	 * If both the target database and collection are set, write them to the state
	 * under the keys targetDatabase and targetCollection.
	 */
	private void writeTargetCollection(ImportState state) {
		// Both names are skipped when either is null, so a restore sees the pair or nothing.
		if (targetDatabase != null && targetCollection != null) {
			state.putValue("targetDatabase", targetDatabase);
			state.putValue("targetCollection", targetCollection);
		}
	}
	
	/**
	 * Assign a value to the key boolean field unsavedChanges in the given "state" object. 
	 * @param state the state to be saved.
	 */
	
	private void writeUnsavedState(ImportState state) {
		state.putValue("unsavedChanges", unsavedChanges);
	}
	
	/**
	 * If both the source database and collection are set, write them to the state
	 * under the keys sourceDatabase and sourceCollection.
	 */
	private void writeSourceCollection(ImportState state) {
		if (sourceDatabase != null && sourceCollection != null) {
			state.putValue("sourceDatabase", sourceDatabase);
			state.putValue("sourceCollection", sourceCollection);
		}
	}
	
	@Override
	public StateHolder getState() {
		return buildState();
	}

	/**
	 * The target's connection is the tab's own (kept by the base); the two ids are kept as well.
	 */
	private void writeConnectionState(ImportState state) {
		// Either id may be null when its side has no connection.
		state.putValue("targetConnectionId", getConnectionId());
		state.putValue("sourceConnectionId", sourceConnection != null ? sourceConnection.getId() : null);
	}

	/**
	 * Reopens the saved source connection in the background and hands it to the callback on the UI thread.
	 */
	private void restoreSourceConnection(ImportState state, java.util.function.Consumer<Connection> callback) {
		UUID id = (UUID) state.getValue("sourceConnectionId");
		// A missing id, or an entry no longer in the store, skips restoring the source, and the
		// selector keeps its prompt.
		ConnectionEntry entry = id == null ? null : ConnectionStore.getInstance().getEntry(id);
		if (entry != null) {
			FutureCallbacks.onSuccess(AppContext.getInstance().getConnectionManager().openConnection(entry),
					connection -> UiUtils.runOnDisplay(getDisplay(), () -> callback.accept(connection)));
		}
	}

	/**
	 * The saved state of a collection import tab; it rebuilds the tab.
	 */
	static final class ImportState extends StateHolder {

		ImportState() {
		}

		ImportState(Map values) {
			super(values);
		}

		void putValue(String key, Object value) {
			put(key, value);
		}

		@Override
		public String getType() {
			// This type string links saved state to this class when restoring.
			return TAB_NAME;
		}

		@Override
		public t3.utils.state.Stateful restore(StateReader reader) {
			// Restoring runs the private state constructor, which rebuilds the UI and reopens both
			// connections.
			return new CollectionImportTab(this, reader);
		}
	}
	

	// end of Methods for State


}
