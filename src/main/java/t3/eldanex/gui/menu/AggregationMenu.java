package t3.eldanex.gui.menu;

import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.BackgroundThread;
import t3.utils.gui.TabLevel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.swt.UiUtils;

/**
 * The aggregation editor's tool bar, stage list, stage editor and result. Item 0 of the stage list
 * is the whole pipeline, item n its stage n. Running a stage runs the pipeline up to and including
 * it on the collection through the Java driver; every pipeline run goes into the shared history.
 */
public class AggregationMenu extends Composite {

	/** The pipelines run in this session, oldest first, shared by every aggregation editor. */
	static final List<List<Document>> HISTORY = new ArrayList<>();

	/**
	 * At STAGES level, refresh puts the focus in the stage editor.
	 */
	TabLevel tabLevel = TabLevel.TOP_LEVEL_TAB;
	final List<QueryItem> stages = new ArrayList<>();
	final org.eclipse.swt.widgets.List stageList;
	final Text stageText;
	final Text resultText;
	QueryItem activeStage;
	private final MongoCollection<Document> collection;
	private final ToolItem runItem;
	private boolean allowDiskUse;

	public AggregationMenu(Composite parent, MongoCollection<Document> collection, List<String> stageTexts) {

		super(parent, SWT.NONE);
		this.collection = collection;
		setLayout(new GridLayout(2, false));

		ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		runItem = toolItem(bar, "Run");
		runItem.addSelectionListener(new RunSelectionListener(this));
		toolItem(bar, "Refresh").addSelectionListener(new RefreshListener(this));
		toolItem(bar, "Reset").addSelectionListener(new ResetListener(this));
		toolItem(bar, "Options").addSelectionListener(new OptionListener(this));
		ToolItem helpItem = toolItem(bar, "Help");
		Menu helpMenu = new Menu(getShell(), SWT.POP_UP);
		helpItem.addSelectionListener(new DropDownMenuListener(this, helpItem, bar, helpMenu));
		menuItem(helpMenu, "Clear aggregation history").addSelectionListener(new ClearHistoryListener(this));
		menuItem(helpMenu, "Aggregation operators").addSelectionListener(new OpenDocsListener(this));
		menuItem(helpMenu, "Home page").addSelectionListener(new OpenLinkListener(this));

		stageList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		stageList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
		stageList.addSelectionListener(new StageSelectListener(this));
		Menu stageMenu = new Menu(stageList);
		MenuItem runStageItem = menuItem(stageMenu, "Run to this stage");
		runStageItem.addSelectionListener(new RunSelectionListener(this));
		MenuItem editStageItem = menuItem(stageMenu, "Edit stage");
		editStageItem.addSelectionListener(new StageSelectListener(this));
		stageMenu.addMenuListener(new MenuShowListener(this, runStageItem, editStageItem));
		stageList.setMenu(stageMenu);

		stageText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		stageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY);
		resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// There is always at least one stage, and the last one is loaded into the editor.
		stageTexts.forEach(text -> stages.add(new QueryItem(this, text)));
		if (stages.isEmpty())
			stages.add(new QueryItem(this, ""));
		stages.get(stages.size() - 1).activate();
		refreshStages();
		// List item 0 is the whole pipeline, so running at once runs every stage.
		stageList.select(0);
		updateItems();
	}

	private static ToolItem toolItem(ToolBar bar, String text) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		return item;
	}

	private static MenuItem menuItem(Menu menu, String text) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}

	/** The stage chosen in the list; the whole pipeline (item 0) is its last stage. Null when none. */
	QueryItem getSelectedItem() {
		// With three stages, item 0 and item 3 both give stages[2], item 1 gives stages[0], and no
		// selection (-1) gives null.
		int n = stageList.getSelectionIndex();
		if (n == 0 && !stages.isEmpty())
			return stages.get(stages.size() - 1);
		return n >= 1 && n <= stages.size() ? stages.get(n - 1) : null;
	}

	/** The pipeline as it stands, the edited stage taken in and empty stages left out (a view editor saves it). */
	public List<Document> getPipeline() {
		// Takes in the editor's text first, so unsaved edits count.
		refreshStages();
		// Blank stages are skipped; other text that is not a document throws from toStage.
		return stages.stream().filter(stage -> !stage.getText().isBlank()).map(QueryItem::toStage).collect(Collectors.toList());
	}

	/** Runs the pipeline up to and including the stage in the background and shows its documents. */
	void execute(QueryItem item) {
		refreshStages();
		List<Document> pipeline;
		try {
			// For the third stage this is subList(0, 3); a stage not in the list gives an empty
			// pipeline. Parse errors stop the run before it reaches the history.
			pipeline = stages.subList(0, stages.indexOf(item) + 1).stream().map(QueryItem::toStage).collect(Collectors.toList());
		} catch (RuntimeException e) {
			MessageDialogs.showError(getShell(), "Invalid stage", e.getMessage());
			return;
		}
		// Recorded before the run, so pipelines the server rejects are also kept.
		HISTORY.add(pipeline);
		resultText.setText("");
		// Copied, so changing the option during a run does not affect it.
		boolean diskUse = allowDiskUse;
		new BackgroundThread(() -> {
			String result;
			try {
				result = collection.aggregate(pipeline).allowDiskUse(diskUse).into(new ArrayList<>()).stream()
						.map(document -> document.toJson(AppSettings.getInstance().getFormatOptions())).collect(Collectors.joining("\n"));
			} catch (RuntimeException e) {
				UiUtils.asyncExec(this, () -> MessageDialogs.showError(getShell(), "Aggregation failed", e.getMessage()));
				return;
			}
			UiUtils.asyncExec(this, () -> resultText.setText(result));
		}, "Aggregation").start();
	}

	void showOptions() {
		// Asked each time; No or closing the dialog turns the option off.
		allowDiskUse = MessageDialogs.confirm(getShell(), "Aggregation options",
				"Let the stages write temporary files when they need more memory (allowDiskUse)?");
	}

	/** Takes the edited stage in and runs the chosen stage again. */
	void reloadAll() {
		refreshStages();
		QueryItem item = getSelectedItem();
		if (item != null)
			execute(item);
	}

	/** Empties the pipeline and the result, leaving one empty stage to edit. */
	void reset() {
		stages.clear();
		stages.add(new QueryItem(this, ""));
		stages.get(0).activate();
		stageText.setText("");
		resultText.setText("");
		refreshStages();
		stageList.select(0);
		updateItems();
	}

	/**
	 * Keeps the edited text of the active stage and lists the stages again, the choice kept. A pipeline typed in as an
	 * array of stages stands for its stages: they come in the edited stage's place, which becomes the last of them.
	 */
	void refreshStages() {
		// Saved first, so the editor's text survives the list being rebuilt.
		if (activeStage != null)
			activeStage.setText(stageText.getText());
		int n = stageList.getSelectionIndex();
		// Only text starting with "[" is tried as a pipeline; an empty array changes nothing and
		// stays as the stage's text.
		List<Document> typed = activeStage != null && stageText.getText().strip().startsWith("[") ? typedPipeline() : null;
		if (typed != null && !typed.isEmpty()) {
			// With stages [A, B, C], B active and [X, Y, Z] typed, the result is [A, X, Y, B=Z,
			// C]; at ends at 3, so list item 4 (stage index + 1) stays chosen.
			int at = stages.indexOf(activeStage);
			for (Document stage : typed.subList(0, typed.size() - 1))
				stages.add(at++, new QueryItem(this, stage.toJson()));
			activeStage.setText(typed.get(typed.size() - 1).toJson());
			stageText.setText(activeStage.getText());
			// If "Pipeline" was chosen, it stays chosen.
			if (n != 0)
				n = at + 1;
		}
		stageList.removeAll();
		stageList.add("Pipeline");
		// Whitespace is collapsed, so each stage shows on one line of the list.
		stages.forEach(stage -> stageList.add(stage.getText().replaceAll("\\s+", " ")));
		stageList.select(n);
	}

	/** The stages of the array typed in the stage editor; null when it is no array of documents. */
	private List<Document> typedPipeline() {
		try {
			// Wrapped in a document because Document.parse reads only documents; any parse or
			// element type error is caught and gives null.
			return Document.parse("{pipeline: " + stageText.getText() + "}").getList("pipeline", Document.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	void updateItems() {
		runItem.setEnabled(!stages.isEmpty());
	}

	void refresh() {
		layout(true, true);
		if (tabLevel == TabLevel.STAGES)
			stageText.setFocus();
	}
}
