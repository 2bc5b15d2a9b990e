package app.eldanex.gui;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import t3.eldanex.gui.index.CreateIndexDialog;
import t3.eldanex.mongodb.app.AppController;
import t3.schema.SchemaDescriptor;
import t3.schema.report.SchemaReport;
import t3.utils.ErrorUtils;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.connman.Connection;
import t3.utils.export.CopyAction;
import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyDefaultMode;
import t3.utils.export.InsertionMode;
import t3.utils.gui.dialogs.CollectionPickerDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.QueryTab;
import t3.utils.state.StateObserver;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskExecutor;
import t3.utils.task.TaskFlag;
import t3.utils.tasks.view.TaskView;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseObjectNode;
import t3.utils.tree.SelectableNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folder.BucketsFolder;
import t3.utils.tree.folder.CollectionsFolder;
import t3.utils.tree.folder.ViewsFolder;
import t3.utils.ui.UiUtils;
import t3.utils.ui.tabs.EditorTabFolder;

/**
 * Window-level actions for the connection tree and editor tabs. Most actions read the first
 * selected tree item, so they assume the navigator is set.
 */
public final class AppContext implements StateObserver {

	final Shell shell;
	AppController appService;
	TaskExecutor progressService;
	EditorTabFolder tabFolder;

	private WindowState navigator = null;

	TaskView scriptPanel;

	/**
	 * Copies the given collections into the target collection. Once the user applies
	 * the chosen action to the remaining selections, a preset skips the dialog.
	 */
	public void copyCollectionsInto(List nodes, CollectionNode node) {
		// Null or empty input and a null target all return without prompting or queuing anything.
		if (nodes == null)
			return;
		if (nodes.isEmpty())
			return;
		if (node == null)
			return;
		var targetDb = node.getDatabase();
		var targetConn = targetDb.getConnection();
		CollectionCopyPreset preset = null;

		// Fetched once before the loop. Names created by copies queued in this call are not added
		// to it, so only names that already exist are avoided.
		List<?> names = targetConn.listCollectionNames(targetDb.getName(), true);
		for (Object object : nodes) {
			// target collection
			var newCollectionName = node.getName();
			// source database
			var db = ((CollectionNode) object).getDatabase();
			// source connection
			var connection = db.getConnection();

			CopyAction action;
			InsertionMode insertionMode;
			boolean markAsSync;
			// Once "apply to all" has been chosen, later sources reuse the preset's action,
			// insertion mode and sync flag without opening a dialog.
			if (preset == null) {
				// ensure the generated name doesn't already exist
				String lastGeneratedName = "";
				// Returns the first free name. For example, if "orders" has "Copy_of_orders"
				// taken, the result is "Copy(1)_of_orders".
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0)
						lastGeneratedName = "Copy_of_" + ((CollectionNode) object).getName();
					else
						lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((CollectionNode) object).getName());
					if (!names.contains(lastGeneratedName))
						break;
				}

				// With more than one source, the dialog always starts in COPY_INTO_SELF mode.
				var mode = nodes.size() == 1 ? CopyDefaultMode.DEFAULT : CopyDefaultMode.COPY_INTO_SELF;

				// Copying a collection onto itself on the same server also forces COPY_INTO_SELF.
				if (((CollectionNode) object).getDatabaseName().equals(node.getDatabaseName())
						&& ((CollectionNode) object).getName().equals(node.getName())
						&& targetConn.isSameServer(((CollectionNode) object).getConnection())) {
					mode = CopyDefaultMode.COPY_INTO_SELF;
				}

				// generate name and decide default action
				var dialog = new CopyIntoCollectionDialog(this, getShell(), lastGeneratedName, nodes.size() > 1,
						nodes.size() == 1, mode);
				dialog.setSourceAndTarget(connection, db.getName(), ((CollectionNode) object).getName(), targetConn,
						targetDb.getName(), node.getName());
				// Cancelling stops the loop. Copies already queued for earlier sources keep
				// running.
				if (dialog.open() != 0) {
					return;
				}
				action = dialog.getAction();
				insertionMode = dialog.getInsertionMode();
				markAsSync = dialog.isMarkAsSync();

				// A new target is carried out as an append that assigns fresh ids on _id clashes.
				if (action == CopyAction.CREATE_NEW_TARGET) {
					newCollectionName = dialog.getNewCollectionName();
					action = CopyAction.APPEND;
					insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
				} else if (action == CopyAction.REPLACE_TARGET) {
					insertionMode = InsertionMode.OVERWRITE_EXISTING;
				}
				if (dialog.isApplyToAll()) {
					preset = new CollectionCopyPreset((CollectionNode) object, action, insertionMode,
							newCollectionName, markAsSync);
				}
			} else {
				action = preset.action;
				insertionMode = preset.insertionMode;
				markAsSync = preset.markAsSync;
			}

			// create database operation and link the two tasks
			var ssTask = progressService.newTask().title("Copy Collection - ")
					.flags(TaskFlag.PROGRESS_IN_TITLE)
					.details(String.format("Source DB: %s @ %s", db.getName(), connection.getConnectionDescriptor().getName()),
							String.format("Target DB: %s @ %s", targetDb.getName(), targetConn.getConnectionDescriptor().getName()))
					.build();
			// Each parent task holds exactly one copy operation, so it finishes on the first
			// callback.
			int[] total = new int[] { 0, 1 };
			ssTask.setProgress(total[0], total[1]);

			// The counter and the task are only touched inside runAsync, so updates from worker
			// callbacks are serialized on the UI thread.
			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					total[0]++;
					if (total[0] >= total[1]) {
						ssTask.finish();
					} else {
						ssTask.setProgress(total[0], total[1]);
					}
					navigator.refreshDatabase(targetDb);
				});
				return null;
			};
			// Errors go through onDone so a failed copy still completes the parent task and
			// refreshes the target database.
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			var progTask = progressService.newTask().parent(ssTask).onSuccess(onDone).onError(onError)
					.title(((CollectionNode) object).getName() + " → " + newCollectionName)
					.flags(TaskFlag.ADD_PROGRESS_AT_END).build();

			var op = appService.getOperations().copyCollection(connection, db.getName(), ((CollectionNode) object).getName(),
					progTask,
					targetConn, targetDb.getName(), newCollectionName,
					insertionMode, action == CopyAction.REPLACE_TARGET, markAsSync);
			// The same operation is registered on both the child and the parent task.
			progTask.addOperation(op);
			ssTask.addOperation(op);

			scriptPanel.addTask(ssTask);
			restoreOperationsSize();
		}
	}

	/**
	 * Returns false only when the user cancels a dialog. Every dialog is shown before any task is
	 * created, so a cancel queues nothing.
	 */
	private boolean copyCollectionsTo(List selection, DatabaseNode node, boolean peelSelf, TransferContext co) {
		if (selection == null) {
			return true;
		}
		if (node == null)
			return true;
		if (node.getConnection() == null)
			return true;

		List<CollectionCopyPreset> presets = new ArrayList<>();
		var targetConnection = node.getConnection();
		var targetDb = node.getName();
		Connection connection;
		List<?> names = targetConnection.listCollectionNames(targetDb, true);
		boolean promptForOtherNames = true;
		boolean markAsSync = true;
		InsertionMode insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
		CopyAction action = CopyAction.APPEND;
		// A source whose name is free in the target is copied under the same name, using append
		// with new ids on clash and sync marked.
		for (int j = 0; j < selection.size(); j++) {
			Object object = selection.get(j);
			// collection name to be created, default is same name as source
			CopyAction itemAction = CopyAction.APPEND;
			InsertionMode itemMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
			boolean itemSync = true;
			String newCollectionName = ((CollectionNode) object).getName();
			if (names.contains(((CollectionNode) object).getName())) {
				// Only name clashes prompt. After "apply to all", later clashing sources take the
				// stored choice and keep their source name as the target.
				if (promptForOtherNames) {
					// source database
					var db = ((CollectionNode) object).getDatabase();
					connection = db.getConnection();
					// see if it's been in the pre-set already
					String lastGeneratedName = "";
					for (int i = 0; i < Integer.MAX_VALUE; i++) {
						if (i == 0)
							lastGeneratedName = "Copy_of_" + ((CollectionNode) object).getName();
						else
							lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((CollectionNode) object).getName());
						// A candidate must be free in the target database and also not chosen by
						// an earlier preset in this batch.
						if (!names.contains(lastGeneratedName)) {
							boolean b = false;
							for (CollectionCopyPreset cp : presets) {
								if (lastGeneratedName.equals(cp.targetName)) {
									b = true;
									break;
								}
							}
							if (!b)
								break;
						}
					}

					var mode = CopyDefaultMode.DEFAULT;
					// Checked first, so a DatabaseObjectNode always gets REPLACE_ONLY, even when
					// copying within its own database.
					if (object instanceof DatabaseObjectNode) {
						mode = CopyDefaultMode.REPLACE_ONLY;
					} else if (((CollectionNode) object).getDatabaseName().equals(node.getName())
							&& targetConnection.isSameServer(((CollectionNode) object).getConnection())) {
						// Same database and server: peelSelf selects COPY_INTO_SELF, otherwise
						// DUPLICATE.
						mode = peelSelf ? CopyDefaultMode.COPY_INTO_SELF : CopyDefaultMode.DUPLICATE;
					}

					// generate name and decide default action
					var dialog = new CopyCollectionDialog(getShell(), lastGeneratedName,
							j < selection.size() - 1, true,
							mode);
					dialog.setSourceAndTarget(connection, db.getName(), ((CollectionNode) object).getName(), targetConnection,
							node.getName(), ((CollectionNode) object).getName());
					// A single source copied into its own database defaults to creating a new
					// target.
					if (selection.size() == 1 && db == node)
						dialog.setAction(CopyAction.CREATE_NEW_TARGET);
					if (dialog.open() != 0) {
						return false;
					}
					itemAction = dialog.getAction();
					itemMode = dialog.getInsertionMode();
					itemSync = dialog.isMarkAsSync();
					if (itemAction == CopyAction.CREATE_NEW_TARGET) {
						newCollectionName = dialog.getNewCollectionName();
						itemAction = CopyAction.APPEND;
						itemMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
					} else if (itemAction == CopyAction.REPLACE_TARGET) {
						itemMode = InsertionMode.OVERWRITE_EXISTING;
					}
					if (dialog.isApplyToAll()) {
						promptForOtherNames = false;
						action = itemAction;
						insertionMode = itemMode;
						markAsSync = itemSync;
					}
				} else {
					itemAction = action;
					itemMode = insertionMode;
					itemSync = markAsSync;
				}
			}
			presets.add(new CollectionCopyPreset((CollectionNode) object, itemAction, itemMode, newCollectionName,
					itemSync));
		}

		if (presets.isEmpty())
			return true;

		// get a db desc - all of the same db
		var targetObject = presets.get(0).source;
		var sourceDb = ((CollectionNode) targetObject).getDatabase();
		// Every copy uses the first source's connection and database name.
		connection = sourceDb.getConnection();

		// create db task
		Optional<ProgressTask> parentTask = co.hasParentTask() ? co.getParentTask() : co.getOwnerTask();
		var progress = progressService.newTask().parent(parentTask.orElse(null)).title("Copy Collections - ")
				.flags(TaskFlag.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", sourceDb.getName(), connection.getConnectionDescriptor().getName()),
						String.format("Target DB: %s @ %s", node.getName(), targetConnection.getConnectionDescriptor().getName()))
				.build();
		int[] prgress = new int[] { 0, presets.size() };
		progress.setProgress(prgress[0], prgress[1]);

		for (CollectionCopyPreset cp : presets) {
			// create child tasks
			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					prgress[0]++;
					navigator.refreshDatabase(node);
				});
				return null;
			};
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			var progTask = progressService.newTask().parent(progress).onSuccess(onDone).onError(onError)
					.title(cp.source.getName() + " → " + cp.targetName).flags(TaskFlag.ADD_PROGRESS_AT_END).build();
			var op = appService.getOperations().copyCollection(connection, sourceDb.getName(), cp.source.getName(),
					progTask,
					targetConnection, node.getName(), cp.targetName, cp.insertionMode,
					cp.action == CopyAction.REPLACE_TARGET,
					cp.markAsSync);
			progTask.addOperation(op);
			progress.addOperation(op);
		}
		scriptPanel.addTask(progress);
		restoreOperationsSize();
		return true;
	}

	/**
	 * Views are renamed automatically without a dialog. The target node is assumed non-null.
	 */
	private void copyViewsTo(List selection, DatabaseNode node, TransferContext co) {
		if (selection == null) {
			return;
		}
		// check name collision within this copy
		List<ViewCopyPreset> presets = new ArrayList<>();
		var targetConnection = node.getConnection();
		for (Object object : selection) {
			// view name to be created, default is same name as source
			String newViewName = ((ViewNode) object).getName();
			// hasCollection is used both for the clash test and for candidate names, so a
			// generated name avoids existing names and names already picked in this batch.
			if (node.hasCollection(((ViewNode) object).getName())) {
				// see if it's been in the pre-set already
				String lastGeneratedName = "";
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					if (i == 0)
						lastGeneratedName = "Copy_of_" + ((ViewNode) object).getName();
					else
						lastGeneratedName = String.format("Copy(%d)_of_%s", i, ((ViewNode) object).getName());
					if (!node.hasCollection(lastGeneratedName)) {
						boolean b = false;
						for (ViewCopyPreset cp : presets) {
							if (lastGeneratedName.equals(cp.targetName)) {
								b = true;
								break;
							}
						}
						if (!b)
							break;
					}
				}
				newViewName = lastGeneratedName;
			}
			presets.add(new ViewCopyPreset((ViewNode) object, newViewName));
		}

		if (presets.isEmpty())
			return;

		// get a db desc - all of the same db
		var targetObject = presets.get(0).view;
		var sourceDb = ((ViewNode) targetObject).getDatabase();
		var connection = sourceDb.getConnection();

		// create db task
		Optional<ProgressTask> parentTask = co.hasParentTask() ? co.getParentTask() : co.getOwnerTask();
		var progress = progressService.newTask().parent(parentTask.orElse(null)).title("Copy Views - ")
				.flags(TaskFlag.PROGRESS_IN_TITLE)
				.details(String.format("Source DB: %s @ %s", sourceDb.getName(), connection.getConnectionDescriptor().getName()),
						String.format("Target DB: %s @ %s", node.getName(), targetConnection.getConnectionDescriptor().getName()))
				.build();
		int[] prgress = new int[] { 0, presets.size() };
		progress.setProgress(prgress[0], prgress[1]);

		for (ViewCopyPreset cp : presets) {
			// create child tasks
			Function<String, Void> onDone = (evt) -> {
				UiUtils.runAsync(() -> {
					prgress[0]++;
					// The parent finishes once every view has reported success or failure. The
					// enclosing task is refreshed on every callback.
					if (prgress[0] >= prgress[1]) {
						progress.finish();
						parentTask.ifPresent(p -> p.refresh());
					} else {
						progress.setProgress(prgress[0], prgress[1]);
						parentTask.ifPresent(p -> p.refresh());
					}
					navigator.refreshDatabase(node);
				});
				return null;
			};
			Consumer<Throwable> onError = (error) -> onDone.apply(ErrorUtils.toMessage("", error));
			var progTask = progressService.newTask().parent(progress).onSuccess(onDone).onError(onError)
					.title(cp.view.getName() + " → " + cp.targetName)
					.flags(TaskFlag.INDETERMINATE_PROGRESS, TaskFlag.ADD_PROGRESS_AT_END).build();
			var op = appService.getOperations().copyView(cp.view.getDescriptor(), progTask,
					targetConnection,
					node.getName(), cp.targetName);
			progTask.addOperation(op);
			progress.addOperation(op);
		}
		scriptPanel.addTask(progress);
		restoreOperationsSize();
	}

	/**
	 * Uses only the first selected item. A database, a views folder or a collection resolves to
	 * its database; anything else does nothing.
	 */
	void addView() {
		DatabaseNode ds = null;
		TreeItem[] items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;

		Object object = items[0].getData();

		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof ViewsFolder) {
				ds = ((ViewsFolder) object).getDatabase();
			} else
				if (object instanceof CollectionNode) {
					ds = ((CollectionNode) object).getDatabase();
				} else
					return;
		// prompt
		var dialog = new CollectionPickerDialog(
		    getShell(), ds.getConnection(), ds.getName(), "Add View",
		    "Please enter the collection you want to create a view on:", false);

		if (dialog.open() != 0) {
			return;
		}
		List<?> names = dialog.getSelectedCollections();
		// Exactly one collection must be picked to base the view on.
		if (names.size() != 1) {
			return;
		}

		openCreateView(ds.getConnection(), ds.getName(), (String) names.get(0));
	}

	void createIndex() {
		DatabaseNode ds = null;
		TreeItem[] items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		Object object = items[0].getData();
		// Only a database or a collections folder is accepted.
		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof CollectionsFolder) {
				ds = ((CollectionsFolder) object).getDatabase();
			} else
				return;
		CreateIndexDialog dialog = new CreateIndexDialog(getShell(),
		    ds.getConnection(), ds.getName());
		if (dialog.open() != 0) {
			return;
		}
		appService.createIndex(ds,
		    dialog.getName(), dialog.isUnique(), dialog.isSparse(), dialog.isBackground(),
		    dialog.getKeys(), dialog.getOptions(), dialog.getCollation());
	}

	/**
	 * Before the navigator exists, reveal requests are ignored.
	 */
	public void revealItem(Connection conn, DatabaseNode db, SelectableNode node, String selectionTab) {
		if (this.navigator == null) {
			return;
		}
		navigator.reveal(conn, db, node, selectionTab);
	}

	public void revealConnection(Connection conn, String selectionTab) {
		if (this.navigator == null) {
			return;
		}
		navigator.revealConnection(conn, selectionTab);
	}

	void dropCollection() {
		Object object;
		TreeItem[] items;
		DatabaseNode ds = null;
		items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		object = items[0].getData();
		// Only a database or a buckets folder resolves a database. Other selections and read-only
		// databases do nothing.
		if (object instanceof DatabaseNode) {
			ds = (DatabaseNode) object;
		} else
			if (object instanceof BucketsFolder) {
				ds = ((BucketsFolder) object).getDatabase();
			}

		if (ds != null && !ds.isReadOnly()) {
			appService.dropCollection(ds);
		}
	}

	void editConnection() {
		Object object;
		TreeItem[] items;
		// call with one selection only
		items = navigator.getSelectedItems();
		if (items == null || items.length == 0)
			return;
		object = items[0].getData();
		if (object instanceof ConnectionNode) {
			ConnectionNode connNode = (ConnectionNode) object;
			appService.editConnection(connNode);
		}
	}

	void deleteSelected() {
		var nodes = navigator.getSelectedNodes();
		if (nodes.isEmpty())
			return;

		// Deletion is skipped entirely when the selection contains a blocked node.
		if (WindowState.isDeletionBlocked(nodes))
			return;
		appService.deleteNodes(nodes);
	}

	void handleSelection() {
		// check tab first
		Connection conn = null;
		String dbName = null;
		String colName = null;
		// The active tab's context takes precedence over the tree selection. Any of the
		// connection, database or collection may stay null and is passed on as null.
		var selection = aggregationFor(tabFolder);
		if (selection != null) {
			conn = selection.getConnection();
			dbName = selection.getDatabaseName();
			colName = selection.getCollectionName();
		} else {
			var items = navigator.getSelectedItems();
			if (items != null && items.length != 0) {
				Object object = items[0].getData();
				if (object instanceof ConnectionNode) {
					conn = ((ConnectionNode) object).getConnection();
				} else
					if (object instanceof DatabaseNode) {
						conn = ((DatabaseNode) object).getConnection();
						dbName = ((DatabaseNode) object).getName();
					} else
						if (object instanceof CollectionNode) {
							conn = ((CollectionNode) object).getConnection();
							dbName = ((CollectionNode) object).getDatabaseName();
							colName = ((CollectionNode) object).getName();
						}
			}
		}

		openCompareAndSync(conn, dbName, colName);
	}

	private boolean isInvalidName(String name) {
		// Blank names and names containing '<' or '>' are treated as invalid.
		return StringUtils.isBlank(name) || name.contains("<") || name.contains(">");
	}

	void openSchemaExplorer() {
		// The license check runs before any selection is read.
		if (!LicenseChecker.checkFeature(shell, LicenseFeature.SCHEMA_EXPLORER))
			return;
		SchemaDescriptor report;
		var selection = aggregationFor(tabFolder);
		// The tab is used only when it has a valid collection name and a connection. Otherwise the
		// first tree item must be a collection or a view.
		if (selection != null && !isInvalidName(selection.getCollectionName()) && selection.getConnection() != null) {
			report = SchemaDescriptor.forCollection(selection.getConnection(), true, selection.getDatabaseName(),
					selection.getCollectionName());
			// A query tab's filter and projection carry over into the schema descriptor.
			if (selection instanceof QueryTab) {
				report.setQuery(((QueryTab) selection).getQuery());
				report.setProjection(((QueryTab) selection).getProjection());
			}
		} else {
			TreeItem[] items = navigator.getSelectedItems();
			if (items == null || items.length == 0) {
				MessageDialogs.showInfo(navigator.getTree().getShell(), "Schema Explorer",
						"Please select a collection or view in the connection tree in the left-hand pane.");
				navigator.getTree().setFocus();
				return;
			}
			Object object = items[0].getData();
			if (!(object instanceof CollectionNode) && !(object instanceof ViewNode)) {
				MessageDialogs.showInfo(navigator.getTree().getShell(), "Schema Explorer",
						"Please select a collection or view in the connection tree in the left-hand pane.");
				navigator.getTree().setFocus();
				return;
			}
			// a single collection or view is selected
			var node = (SelectableNode) object;
			if (node instanceof ViewNode) {
				report = SchemaDescriptor.forView(node.getConnection(), true, node.getDatabaseName(), node.getName());
			} else {
				report = SchemaDescriptor.forCollection(node.getConnection(), true, node.getDatabaseName(),
						node.getName());
			}
		}
		var sc = openSchemaTab("Schema: " + report.getTitle(), report);
		sc.setFocus();
	}

	// loads the database's views or collections first, then opens the report
	private void showSchemaView(SchemaReport report, String initialCollection) {
		var desc = report.getDescriptor();
		// Assumes the descriptor's connection is present, since get() on an empty Optional throws.
		var connection = (Connection) desc.getConnection().get();
		if (desc.isView()) {
			var col = connection.fetchViews(desc.getDatabaseName(), (Consumer<Throwable>) de -> {
				Display.getDefault().asyncExec(() -> {
					openReport(report, initialCollection);
				});
			});
			// A non-null result opens the report right away. Otherwise the callback posts the open
			// to the UI thread through asyncExec.
			if (col != null) {
				openReport(report, initialCollection);
			}
		} else {
			var col = connection.fetchCollections(desc.getDatabaseName(), true, (Consumer<Throwable>) de -> {
				Display.getDefault().asyncExec(() -> {
					openReport(report, initialCollection);
				});
			});
			if (col != null) {
				openReport(report, initialCollection);
			}
		}
	}

}
