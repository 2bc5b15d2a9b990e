/*
 * Opens task documents in tabs of the main window's tab folder and remembers which tab shows which
 * document, so asking to open a document that already has a tab focuses that tab and builds no
 * second one. One lazily created instance holds a bidirectional map from each document's path Pair
 * to its tab. Every open method first calls focusOpenTab and stops if that succeeds. Most then
 * warn about connections missing from the connection store, and some check a license feature; the
 * method then builds and shows the tab, records it in the map and hooks a dispose listener that
 * drops the entry when the tab closes. The SQL import, migration and export paths may first open a
 * SQL connection asynchronously and then build the tab on the UI thread.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

import t3.datacompare.gui.DataCompareTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.migrationsql.MigrationToSqlTab;
import t3.eldanex.gui.migrationsql.MigrationFromSqlTab;
import t3.sqlnosql.connection.SqlConnection;
import t3.tasks.DataCompareTask;
import t3.tasks.DataMaskingDesign;
import t3.tasks.DiagramDocument;
import t3.tasks.ExportTask;
import t3.tasks.JobSpec;
import t3.tasks.PreviewDocument;
import t3.tasks.TaskFileResource;
import t3.tasks.SchemaDocument;
import t3.task.MigrationToSqlTask;
import t3.tasks.SqlImportTask;
import t3.task.BsonArchiveImportTask;
import t3.task.MigrationFromSqlTask;
import t3.tasks.TaskDocument;
import t3.f.schedule.JobHost;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.export.ExportJob;
import t3.utils.export.ui.ExportTab;
import t3.utils.export.collectionimport.ArchiveImportTab;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.importers.DiagramTab;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.unit.ImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlmigration.MigrationFromSqlJob;
import t3.utils.sqlexport.MigrationJob;
import t3.utils.swt.UiUtils;
import t3.utils.ui.tabs.TabItemBase;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;

/**
 * Keeps track of any open tabs in the main application.
 * 
 *
 */
public class TabManager {

	/**
	 * Created on the first getInstance call and never replaced in this class.
	 */
	private static TabManager instance;
	/**
	 * Read from AppContext.getInstance() in the constructor; every tab is created in, shown in and
	 * focused through this context's tab folder.
	 */
	private AppContext appWindow;
	
	/**
	 * Keeps track of what opened documents are related to open tabs.
	 */
	private BiMap<Pair, TabItemBase> openTabs;
	
	private TabManager() {
		// A HashBiMap rejects put of a tab that is already bound to a different path, so each tab
		// can back only one document path. Its inverse() view gives the tab-to-path lookup that
		// registerTab and the dispose listeners rely on.
		openTabs = HashBiMap.create();
		appWindow = AppContext.getInstance();
	}

	/**
	 * Returns the single instance and builds it on the first call. Because the constructor reads
	 * AppContext.getInstance(), that context has to be available before this is first called.
	 */
	public static TabManager getInstance() {
		if(instance == null) {
			instance = new TabManager();
		}
		return instance;
	}

	/**
	 * A document counts as open when its path Pair is a key in openTabs. The lookup uses
	 * Pair.equals, so two documents with equal paths resolve to the same tab.
	 */
	private boolean isTabOpen(TaskDocument doc) {
		return openTabs.containsKey(doc.getPath());
	}
	
	/**
	 * Shows and focuses the tab only while the tab folder can still find it; a tab the folder does
	 * not know is left untouched.
	 */
	private void focusTab(TabItemBase tab) {
		if(appWindow.getTabFolder().findItem(tab) != null) {
			appWindow.getTabFolder().showTab(tab);
			tab.setFocus();
		}
	}
	
	/**
	 * Returns true when the document already had a tab and that tab was offered for focus; every
	 * open method returns early on true instead of building a duplicate.
	 */
	private boolean focusOpenTab(TaskDocument doc) {
		if(isTabOpen(doc)) {
			focusTab(openTabs.get(doc.getPath()));
			return true;
		}
		return false;
	}
	
	/**
	 * Links an existing tab to a document from outside the open methods. A tab not yet in the map
	 * is added and gets a dispose listener; if the path already maps to another tab, put replaces
	 * that mapping. A tab already mapped under a different path, for example tab at P1 now
	 * registered with a document at P2, has P1 removed before P2 is put, because the BiMap would
	 * reject the same tab under two keys. An unchanged path is left alone, and only new tabs get a
	 * listener, so repeated registration does not stack listeners.
	 */
	public void registerTab(TabItemBase tab, TaskDocument doc) {
		// Check if file document tab is being moved
		Pair oldPath = openTabs.inverse().get(tab);
		if(oldPath == null) {
			// New tab
			openTabs.put(doc.getPath(), tab);
			trackDispose(tab);
		} else {
			Pair newPath = doc.getPath();
			if(!oldPath.equals(newPath)) {
				openTabs.remove(oldPath);
				openTabs.put(newPath, tab);
			}
		}
	}
	
	/**
	 * On disposal the tab's entry is removed through the inverse view, which frees its document
	 * path so a later open builds a fresh tab rather than trying to focus a dead one.
	 */
	private void trackDispose(Control tab) {
		tab.addDisposeListener(e -> openTabs.inverse().remove(tab));
	}
	
	/**
	 * Builds an ExportTab for an export task and loads doc.getSource() into it. That source is
	 * cast to ExportTask, so a source of any other type fails here with a ClassCastException
	 * before anything is registered.
	 */
	public void openDocumentTab(ExportTask doc) {
		if(focusOpenTab(doc)) {
			return;
		}
		
		// A missing connection only produces an error dialog; the tab is still built below.
		checkConnections(doc.getConnectionIds());
		TabArea tabFolder = appWindow.getTabFolder();
		TabArea tabComposite = tabFolder.getComposite();
		TabContainer tabItem = tabFolder.createItem(tabComposite, false);
		tabItem.setShowClose(true);
		TaskDocument source = doc.getSource();

		ExportTab dTab = ExportTab.create(tabComposite, tabItem, doc.getName());
		tabItem.setText(doc.getName());
		dTab.loadTask((ExportTask) source);

		tabItem.setControl(dTab);
		appWindow.getTabFolder().showItem(tabItem);

		appWindow.refreshLayout(appWindow.getShell());
		trackDispose(dTab);
		// The map entry is added only after the tab is shown and the shell layout refreshed, so an
		// exception while building leaves no entry for this document.
		openTabs.put(doc.getPath(), dTab);
	}
	
	/**
	 * Schema tabs skip the connection warning that most other open methods perform; the schema
	 * returned by schema.getSchema() is loaded into a new ReschemaTab.
	 */
	public void openSchemaTab(SchemaDocument schema) {
		if(focusOpenTab(schema)) {
			return;
		}
		
		// verify license before opening the tab
		if (!LicenseChecker.checkFeature(appWindow.getShell(), 
				LicenseFeature.RESCHEMA)){
			// Without the RESCHEMA feature the method returns before any tab item is created, so
			// nothing is shown or registered.
			return;
		}

		TabArea tabFolder = appWindow.getTabFolder();
		TabArea tabComposite = tabFolder.getComposite();
		TabContainer tabItem = tabFolder.createItem(tabComposite, false);
		tabItem.setShowClose(true);
		SchemaDocument source = schema.getSchema();

		
		ReschemaTab sTab = ReschemaTab.create(tabComposite, tabItem);
		sTab.loadSchema(source);
		
		tabItem.setText(schema.getName());

		tabItem.setControl(sTab);
		appWindow.getTabFolder().showItem(tabItem);

		appWindow.refreshLayout(appWindow.getShell());
		trackDispose(sTab);
		openTabs.put(schema.getPath(), sTab);
	}

	/**
	 * Builds an ArchiveImportTab from the document's job holder converted with toExportJob(); the
	 * document name is passed to the tab and also set as the tab label.
	 */
	public void openQueryTab(TaskFileResource query) {
		if(focusOpenTab(query)) {
			return;
		}
		
		checkConnections(query.getConnectionIds());
		TabArea tabFolder = appWindow.getTabFolder();
		TabArea tabComposite = tabFolder.getComposite();
		TabContainer tabItem = tabFolder.createItem(tabComposite, false);
		tabItem.setShowClose(true);

		TaskFileResource source = query;
		ArchiveImportTab queryTab = ArchiveImportTab.createFromJob(tabComposite, tabItem, source.getName(), source.getJobHolder().toExportJob());

		tabItem.setText(query.getName());
		tabItem.setControl(queryTab);
		appWindow.getTabFolder().showItem(tabItem);

		appWindow.refreshLayout(appWindow.getShell());
		trackDispose(queryTab);
		openTabs.put(query.getPath(), queryTab);
	}

	/**
	 * Tab creation is delegated to AppContext.openBsonArchiveImport; this method adds only the
	 * focus check, the connection warning and the map registration with a dispose listener.
	 */
	public void openTableTab(BsonArchiveImportTask table) {
		if(focusOpenTab(table)) {
			return;
		}
		
		checkConnections(table.getConnectionIds());
		BsonArchiveImportTab ttab = appWindow.openBsonArchiveImport(table);
		trackDispose(ttab);
		openTabs.put(table.getPath(), ttab);
	}
	
	/**
	 * Shows a single error dialog if any listed id has no entry in the ConnectionStore. For ids
	 * [a, b] where only b is missing, anyMatch is true, allOk is false and one dialog appears; an
	 * empty list makes anyMatch false, so no dialog is shown. Nothing is returned, so callers
	 * always continue to open their tab.
	 */
	private void checkConnections(List<UUID> connectionIds) {
		boolean allOk = !connectionIds.stream()
			.anyMatch(id -> ConnectionStore.getInstance().getEntry(id) == null);

		if(!allOk) {
			MessageDialogs.showError(appWindow.getShell(), "Failed to retrieve connection", 
					"This connection is not saved in the connection manager.");
		}
	}

	/**
	 * As with openTableTab, the tab is built by the AppContext, here through createDiagramTab, and
	 * is only registered here.
	 */
	public void openDiagramTab(DiagramDocument diagram) {
		if(focusOpenTab(diagram)) {
			return;
		}
		
		checkConnections(diagram.getConnectionIds());
		DiagramTab diagramTab = appWindow.createDiagramTab(diagram);
		trackDispose(diagramTab);
		openTabs.put(diagram.getPath(), diagramTab);
	}

	/**
	 * Reaches the folder through the composite's getFolder() instead of appWindow.getTabFolder(),
	 * then builds a CollectionImportTab from the spec's job holder converted with toExportJob().
	 */
	public void openDataTab(JobSpec spec) {
		if(focusOpenTab(spec)) {
			return;
		}
		
		checkConnections(spec.getConnectionIds());
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabArea tabFolder = tabComposite.getFolder();
		TabContainer tabItem = tabFolder.createItem(tabComposite, false);
		tabItem.setShowClose(true);

		CollectionImportTab dataTab = CollectionImportTab.openFromJob(tabComposite, tabItem, spec.getName(), spec.getJobHolder().toExportJob());

		tabItem.setText(spec.getName());
		tabItem.setControl(dataTab);
		tabFolder.showItem(tabItem);

		appWindow.refreshLayout(appWindow.getShell());
		trackDispose(dataTab);
		openTabs.put(spec.getPath(), dataTab);
	}

	/**
	 * Follows the same flow as openDataTab but builds a JsonImportTab from the preview's export
	 * job.
	 */
	public void openPreviewTab(PreviewDocument preview) {
		if(focusOpenTab(preview)) {
			return;
		}
		
		checkConnections(preview.getConnectionIds());
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabArea tabFolder = tabComposite.getFolder();
		TabContainer tabItem = tabFolder.createItem(tabComposite, false);
		tabItem.setShowClose(true);

		JsonImportTab previewTab = JsonImportTab.createWithJob(tabComposite, tabItem, preview.getName(), preview.getJobHolder().toExportJob());

		tabItem.setText(preview.getName());
		tabItem.setControl(previewTab);
		tabFolder.showItem(tabItem);

		appWindow.refreshLayout(appWindow.getShell());
		trackDispose(previewTab);
		openTabs.put(preview.getPath(), previewTab);
	}

	/**
	 * The order of steps is: focus check, connection warning, SQL_IMPORT license check, usage log,
	 * then tab building. If SqlConnectionManager has no connection for the source id, the tab is
	 * built at once with a null connection, which leads to the confirmation dialog. Otherwise
	 * openSqlConnection is asked to open it, and both its success and failure callbacks hand the
	 * build over to UiUtils.runOnUi, because SWT widgets may only be created on the UI thread.
	 */
	public void openSqlImportTab(SqlImportTask task) {
		if(focusOpenTab(task)) {
			return;
		}
		
		checkConnections(task.getConnectionIds());
		
		if (! LicenseChecker.checkFeature(appWindow.getShell(), LicenseFeature.SQL_IMPORT)){
			return;
		}

		UsageLogger.INSTANCE.logOpenedSqlImportTab();
		
		if (SqlConnectionManager.getInstance().getConnection(task.getSqlImportConfig().getSourceConnectionId()) == null){
			buildSqlImportTab(task, null);
		} else {
			appWindow.openSqlConnection(task.getSqlImportConfig().getSourceConnectionId(), connection -> {
				// Get the UI thread to create the actual tab after 
				// the connection has been opened.
				UiUtils.runOnUi(() -> {
					buildSqlImportTab(task, connection);
				});
			}, ex -> { 
				UiUtils.runOnUi(() -> {
					// Opening the connection failed, so open the tab without it.
					buildSqlImportTab(task, null);
				});
			});
		} 
	}
	
	/**
	 * With a null connection the user is asked whether to continue. Declining returns with no tab
	 * created and nothing registered, while accepting continues with a null connection.
	 */
	private void buildSqlImportTab(SqlImportTask task, @Nullable SqlConnection sqlConnection){
		ExportJob job = task.getJobHolder().toExportJob();
		String tabName = task.getName();

		if (sqlConnection == null){
			boolean userWantsToContinueWithoutSqlConnection = 
				MessageDialogs.confirm(appWindow.getShell(),
					"Failed to open SQL connection", 
					"The SQL connection that was used when configuring this import" +
						" cannot be reopened. This could be because the server is down or otherwise unreachable," +
						" or the connection details are no longer valid." + "\n\n" +
						"Do you wish to open the import screen with this configuration anyway?" +
						" The functionality will be limited until you provide a working SQL connection.",
					"Open anyway");
			// If user doesn't want to proceed, break from this, otherwise
			//going to initialize the tab with null-sql connection.
			if (! userWantsToContinueWithoutSqlConnection){
				return;
			}
			// When the user continues without a connection, the source connection id is cleared on
			// each ImportUnit among the job's specs before the tab is built from that job; specs
			// of other types are left as they are. The cast assumes getSpecs() holds ExportSpec
			// items.
			for (ExportSpec spec: (List<ExportSpec>) job.getSpecs()){
				if (spec instanceof ImportUnit){
					((ImportUnit) spec).setSourceConnectionId(null);
				}
			}
		}
		UsageLogger.INSTANCE.logOpenedSqlImportTab();
		
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabContainer tabItem = appWindow.getTabFolder().createItem(tabComposite, false);
		tabItem.setShowClose(true);
		tabItem.setText(tabName);

		SqlImportTab sqlTab = SqlImportTab.createForJob(tabComposite, tabItem, job, tabName, sqlConnection);
		tabItem.setControl(sqlTab);
		appWindow.getTabFolder().showItem(tabItem);
		trackDispose(sqlTab);
		openTabs.put(task.getPath(), sqlTab);
	}
	
	/**
	 * Same connect-then-build flow as openSqlImportTab, but keyed on the migration job's source
	 * connection id, gated by SQL_MIGRATION, and without the connection-store warning.
	 */
	public void openSqlMigrationTab(MigrationFromSqlTask task) {
		if(focusOpenTab(task)) {
			return;
		}
		
		if (! LicenseChecker.checkFeature(appWindow.getShell(), LicenseFeature.SQL_MIGRATION)){
			return;
		}
		
		if (SqlConnectionManager.getInstance().getConnection(task.getMigrationJob().getSourceConnectionId()) == null){
			buildSqlMigrationTab(task, null);
		} else {
			appWindow.openSqlConnection(task.getMigrationJob().getSourceConnectionId(), connection -> {
				// Get the UI thread to create the actual tab after 
				// the connection has been opened.
				UiUtils.runOnUi(() -> {
					buildSqlMigrationTab(task, connection);
				});
			}, ex -> { 
				UiUtils.runOnUi(() -> {
					// Opening the connection failed, so open the tab without it.
					buildSqlMigrationTab(task, null);
				});
			});
		} 
	}
	
	/**
	 * With a null connection and the user's consent, the job's source connection is set to null
	 * before a MigrationFromSqlTab is built from that job; if the user declines, no tab is built.
	 */
	private void buildSqlMigrationTab(MigrationFromSqlTask task, @Nullable SqlConnection sqlConnection){
		MigrationFromSqlJob sqlWithDocuments = task.getMigrationJob();
		String tabName = task.getName();

		if (sqlConnection == null){
			boolean userWantsToContinueWithoutSqlConnection = 
				MessageDialogs.confirm(appWindow.getShell(),
					"Failed to open SQL connection", 
					"The SQL connection that was used when configuring this import" +
						" cannot be reopened. This could be because the server is down or otherwise unreachable," +
						" or the connection details are no longer valid." + "\n\n" +
						"Do you wish to open the import screen with this configuration anyway?" +
						" The functionality will be limited until you provide a working SQL connection.",
					"Open anyway");
			// If user doesn't want to proceed, break from this, otherwise
			// going to initialize the tab with null-sql connection.
			if (! userWantsToContinueWithoutSqlConnection){
				return;
			}
			sqlWithDocuments.setSourceConnection(null);
		}
		UsageLogger.INSTANCE.logOpenedMigrationFromSqlTab();
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabContainer tabItem = appWindow.getTabFolder().createItem(tabComposite, false);
		tabItem.setShowClose(true);
		tabItem.setText(tabName);

		MigrationFromSqlTab sqlTab = MigrationFromSqlTab.createFromJob(tabComposite, tabItem, sqlWithDocuments, tabName, sqlConnection);
		tabItem.setControl(sqlTab);
		appWindow.getTabFolder().showItem(tabItem);
		trackDispose(sqlTab);
		openTabs.put(task.getPath(), sqlTab);
	}

	/**
	 * Keyed on the migration job's target connection id rather than a source id, and gated by the
	 * same SQL_MIGRATION feature as openSqlMigrationTab.
	 */
	public void openSqlExportTab(MigrationToSqlTask snapshot){
		if(focusOpenTab(snapshot)) {
			return;
		}
		
		if (! LicenseChecker.checkFeature(appWindow.getShell(), LicenseFeature.SQL_MIGRATION)){
			return;
		}
		
		if (SqlConnectionManager.getInstance().getConnection(snapshot.getMigrationJob().getTargetConnectionId()) == null){
			buildSqlExportTab(snapshot, null);
		} else {
			appWindow.openSqlConnection(snapshot.getMigrationJob().getTargetConnectionId(), connection -> {
				// Get the UI thread to create the actual tab after 
				// the connection has been opened.
				UiUtils.runOnUi(() -> {
					buildSqlExportTab(snapshot, connection);
				});
			}, ex -> { 
				UiUtils.runOnUi(() -> {
					buildSqlExportTab(snapshot, null);
				});
			});
		} 
	}
	
	/**
	 * The confirmation appears only when job.usesSqlConnection() is true and no connection is
	 * present. A job that does not use a SQL connection skips the dialog and is built directly
	 * with a null connection, and its settings stay unchanged.
	 */
	private void buildSqlExportTab(MigrationToSqlTask snapshot, @Nullable SqlConnection sqlConnection){
		MigrationJob job = snapshot.getMigrationJob();
		String tabName = snapshot.getName();

		if (job.usesSqlConnection() && sqlConnection == null){
			boolean userWantsToContinueWithoutSqlConnection = 
				MessageDialogs.confirm(appWindow.getShell(),
					"Failed to open SQL connection", 
					"The SQL connection that was used when configuring this export" +
						" cannot be reopened. This could be because the server is down or otherwise unreachable," +
						" or the connection details are no longer valid." + "\n\n" +
						"Do you wish to open the export screen with this configuration anyway?" +
						" The functionality will be limited until you provide a working SQL connection.",
					"Open anyway");
			// If user doesn't want to proceed, break from this, otherwise
			// going to initialize the tab with null-sql connection.
			if (! userWantsToContinueWithoutSqlConnection){
				return;
			}
			job.setSqlConnection(null);
		}
		UsageLogger.INSTANCE.logOpenedMigrationToSqlTab();
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabContainer tabItem = appWindow.getTabFolder().createItem(tabComposite, false);
		tabItem.setShowClose(true);
		tabItem.setText(tabName);

		MigrationToSqlTab sqlTab = 
			MigrationToSqlTab.createFromJob(tabComposite, tabItem, job, tabName, sqlConnection);
		tabItem.setControl(sqlTab);
		appWindow.getTabFolder().showItem(tabItem);
		trackDispose(sqlTab);
		openTabs.put(snapshot.getPath(), sqlTab);
	}
	
	/**
	 * Looks up the source and target entries in ConnectionStore without the checkConnections
	 * warning, so either entry can be null and is passed as it is to compareTab.load. The load
	 * happens after setControl and showItem have placed the tab in the folder.
	 */
	public void openDataCompareTab(DataCompareTask compareJob) {
		if(focusOpenTab(compareJob)) {
			return;
		}
		
		ConnectionEntry sourceEntry = ConnectionStore.getInstance().getEntry(compareJob.getCompareConfig().getCompareSettings().getSourceConnectionId());
		ConnectionEntry targetEntry = ConnectionStore.getInstance().getEntry(compareJob.getCompareConfig().getCompareSettings().getTargetConnectionId());
		
		UsageLogger.INSTANCE.logOpenedDataCompareAndSync();
		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabContainer tabItem = appWindow.getTabFolder().createItem(tabComposite, false);
		tabItem.setShowClose(true);
		tabItem.setText(compareJob.getName());

		DataCompareTab compareTab = DataCompareTab.create(tabComposite, tabItem, compareJob.getName(),
				appWindow.createEventHandler());
		tabItem.setControl(compareTab);
		appWindow.getTabFolder().showItem(tabItem);
		compareTab.load(sourceEntry, targetEntry, compareJob.getCompareConfig().getCompareSettings());
		trackDispose(compareTab);
		openTabs.put(compareJob.getPath(), compareTab);
	}

	/**
	 * Only tabs that implement JobHost are refreshed; a document with no open tab, or a tab of
	 * another type, is ignored.
	 */
	public void refreshTab(TaskDocument document) {
		if(isTabOpen(document)) {
			Object tab = openTabs.get(document.getPath());
			if(tab instanceof JobHost) {
				((JobHost)tab).refresh();
			}
		}
	}

	/**
	 * Here the license check runs before the connection warning, so an unlicensed user sees no
	 * connection dialog. The masking config is converted into a MaskingUnitFactory, and the
	 * DataMaskingTab is built from that factory.
	 */
	public void openDataMaskingTab(DataMaskingDesign maskingDesign) {
		if (focusOpenTab(maskingDesign)){
			return;
		}

		if (! LicenseChecker.checkFeature(appWindow.getShell(), LicenseFeature.DATA_MASKING)){
			return;
		}
		
		MaskingUnitFactory factory = maskingDesign.getMaskingConfig().toUnitFactory();
		String tabName = maskingDesign.getName();

		checkConnections(maskingDesign.getConnectionIds());

		TabArea tabComposite = appWindow.getTabFolder().getComposite();
		TabContainer tabItem = appWindow.getTabFolder().createItem(tabComposite, false);
		tabItem.setShowClose(true);
		tabItem.setText(tabName);

		DataMaskingTab maskingTab = DataMaskingTab.create(tabComposite, tabItem, factory, tabName);
		UsageLogger.INSTANCE.logDataMaskingOpened();
		
		tabItem.setControl(maskingTab);
		appWindow.getTabFolder().showItem(tabItem);
		trackDispose(maskingTab);
		openTabs.put(maskingDesign.getPath(), maskingTab);
	}
}
