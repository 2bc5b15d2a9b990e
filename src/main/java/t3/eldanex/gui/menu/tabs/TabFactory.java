/*
 * An aggregation editor tab that hosts an AggregationMenu over one collection, taken from the
 * tab's connection and database. create opens it with a single stage that matches every document.
 * The two static openers build a ViewEditorTab instead: openCreateView starts one on a collection,
 * and openEditView first reads the view's stored pipeline from the server and hands each stage to
 * the editor as JSON text. Each opener sets its container's title and control.
 */
package t3.eldanex.gui.menu.tabs;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.menu.AggregationMenu;
import t3.eldanex.gui.views.editor.ViewEditorTab;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewInfo;
import t3.utils.shell.ShellProvider;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.CollectionAwareTab;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The aggregation editor's tab: a pipeline of stages run on a collection (the editor is the AggregationMenu).
 * It also opens the view editor, an aggregation editor whose pipeline is saved as a view.
 */
public class TabFactory extends TabItemBase implements CollectionAwareTab {

    private final String collectionName;
    protected final AggregationMenu aggregation;

    public static TabFactory create(final TabArea parent, final Connection connection, final String databaseName,
            final String collectionName, final TabContainer tab) {
        // {$match: {}} matches every document, so running straight away lists the whole
        // collection.
        final TabFactory aggregationTab = new TabFactory(parent, connection, databaseName, collectionName,
                List.of("{$match: {}}"));
        tab.setShowClose(true);
        tab.setText("Aggregate: " + databaseName + "." + collectionName);
        tab.setControl(aggregationTab);
        return aggregationTab;
    }

    /** Opens the view editor for a new view on the collection. */
    public static ViewEditorTab openCreateView(final TabArea parent, final int style, final boolean showClose,
            final Connection connection, final String databaseName, final String collectionName,
            final boolean focus, final ShellProvider appWindow, final TabContainer tab) {
        // Null takes the place of the view name that openEditView passes, and the start is the
        // same all-matching stage that create uses.
        final ViewEditorTab viewEditor = new ViewEditorTab(parent, connection, databaseName, collectionName, null,
                List.of("{$match: {}}"));
        tab.setShowClose(showClose);
        tab.setText("Create View on " + databaseName + "." + collectionName);
        tab.setControl(viewEditor);
        // Focus moves to the editor only when the caller asks.
        if (focus) {
            viewEditor.setFocus();
        }
        return viewEditor;
    }

    /** Opens the view editor on the view's pipeline, as the server holds it. */
    public static ViewEditorTab openEditView(final TabArea parent, final int style, final Connection connection,
            final String databaseName, final ViewInfo viewInfo, final ShellProvider appWindow,
            final TabContainer tab) {
        // listCollections filtered by name yields the view's entry, and first() gives null when no
        // collection has that name.
        final Document view = connection.getDatabase(databaseName).listCollections()
                .filter(new Document("name", viewInfo.name)).first();
        // A missing view, or options without a pipeline, gives an empty list, and AggregationMenu
        // then starts with one empty stage.
        final List<Document> pipeline = view == null ? List.of()
                : view.get("options", Document.class).getList("pipeline", Document.class, List.of());
        // viewOn is the source the view reads from, so the editor's pipeline runs there; each
        // stage becomes one JSON text, in order.
        final ViewEditorTab viewEditor = new ViewEditorTab(parent, connection, databaseName, viewInfo.viewOn,
                viewInfo.name, pipeline.stream().map(Document::toJson).collect(java.util.stream.Collectors.toList()));
        tab.setShowClose(true);
        tab.setText("Edit View " + databaseName + "." + viewInfo.name);
        tab.setControl(viewEditor);
        return viewEditor;
    }

    protected TabFactory(final Composite parent, final Connection connection, final String databaseName,
            final String collectionName, final List<String> stageTexts) {
        super(parent, SWT.NONE, connection, databaseName);
        this.collectionName = collectionName;
        setLayout(new GridLayout());
        // The collection handle is taken here and handed to the menu, which runs every pipeline on
        // it.
        aggregation = new AggregationMenu(this, connection.getDatabase(databaseName).getCollection(collectionName),
                stageTexts);
        aggregation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
