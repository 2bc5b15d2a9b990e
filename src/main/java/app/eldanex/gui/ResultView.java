/*
 * Lets the user query one collection or view and page through what it finds. The constructor
 * stacks a query panel, an index-hint row, a bar with Run, Previous and Next and a status label,
 * and an area holding three views (grid, field tree, read-only JSON text), of which only the
 * current mode's is on top. Each paging action moves pageStart and calls load. load validates the
 * query, runs a find for one page under a busy cursor, records the query in the history and fills
 * all three views. The editing actions open a JSON dialog, write through the collection and reload
 * in place.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.utils.ErrorUtils;
import t3.utils.QueryPanel;
import t3.utils.QueryPart;
import t3.utils.connman.Connection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.ValueFormatter;
import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.exceptions.ParseException;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;
import t3.utils.swt.UiUtils;
import t3.utils.ui.DisplayState;
import toolkit.utils.docsview.tableview.DocsTableView;
import toolkit.utils.docsview.tableview.SortKey;

/**
 * The documents of a collection or view: a find query (filter, projection, sort, skip, limit and an index hint),
 * the page of documents it finds in a grid (or, by the mode, a tree of their fields or their JSON text), and paging
 * through them.
 */
public class ResultView extends Composite {

    /**
     * Not final because setTarget replaces it; collection() reads it on every call, so the next
     * query goes to the new target.
     */
    private String database;

    private String collection;

    /**
     * VIEW makes the documents read-only and gives the index hint no index names.
     */
    private final ResultViewType type;

    private final QueryPanel queryPanel;

    private final IndexHintComposite indexHint;

    /**
     * Shows the page's range, "No documents", or the first validation or query error.
     */
    private final Label status;

    private final DocsTableView tableView;

    /**
     * Holds the grid, tree and JSON controls; setMode picks which one is on top.
     */
    private final StackLayout views = new StackLayout();

    private final Tree tree;

    private final StyledText json;

    /**
     * The page last shown, in fetched order; in JSON mode, getSelectedDocuments maps the caret
     * back onto this list.
     */
    private List<Document> documents = List.of();

    private Connection connection;

    private DocsViewMode mode = DocsViewMode.GRID;

    /**
     * Starts from the application settings; setPaging replaces it without loading.
     */
    private int pageSize = AppSettings.getInstance().getPageSize();

    /**
     * The page's offset within the query's results, counted after the panel's own skip.
     */
    private int pageStart;

    /** The queries run here (filter, projection, sort, skip, limit), the latest first. */
    private final List<Document> history = new ArrayList<>();

    /**
     * An empty column state is replaced by a fresh DocsTableViewState.
     */
    public static ResultView create(Composite parent, Connection connection, String database, String collection,
            ResultViewType type, Optional<DocsTableViewState> columnState) {
        return new ResultView(parent, connection, database, collection, type, columnState.orElseGet(DocsTableViewState::new));
    }

    public ResultView(Composite parent, Connection connection, String database, String collection, ResultViewType type,
            DocsTableViewState columnState) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.type = type;
        setLayout(new GridLayout(1, false));
        queryPanel = new QueryPanel(this, true, () -> { }, getBackground());
        queryPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The supplier reads this.connection at call time, so it sees a connection set later; it
        // gives an empty list for views or when there is no connection, and otherwise the index
        // names of the current target.
        indexHint = IndexHintComposite.create(this, SWT.NONE,
                () -> type == ResultViewType.VIEW || this.connection == null ? List.of()
                        : collection().listIndexes().map(index -> index.getString("name")).into(new ArrayList<>()));
        Composite bar = new Composite(this, SWT.NONE);
        // Four columns: the three buttons and the status label, which takes the remaining width.
        bar.setLayout(new GridLayout(4, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button(bar, "Run", this::go);
        button(bar, "Previous", () -> goBack(false));
        button(bar, "Next", () -> goForward(false));
        status = new Label(bar, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite viewArea = new Composite(this, SWT.NONE);
        viewArea.setLayout(views);
        viewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tableView = new DocsTableView(viewArea, this, columnState);
        tree = new Tree(viewArea, SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        // Three 250-pixel columns; showDocuments fills their rows.
        for (String title : new String[] { "Key", "Value", "Type" }) {
            TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setText(title);
            column.setWidth(250);
        }
        json = new StyledText(viewArea, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // The grid starts on top, matching the initial GRID mode.
        views.topControl = tableView.getControl();
        // Without a connection, the index names are first loaded by setConnection.
        if (connection != null) {
            indexHint.refreshIndexNames();
        }
    }

    private void button(Composite bar, String text, Runnable action) {
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * Looked up afresh from the current connection, database and collection each time, so
     * setTarget and setConnection take effect on the next operation.
     */
    private MongoCollection<Document> collection() {
        return connection.getDatabase(database).getCollection(collection);
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        // The hint's index names come from the connection, so they are fetched again.
        indexHint.refreshIndexNames();
    }

    /** Points the view at another collection (or view). */
    public void setTarget(String database, String collection) {
        // Neither reloads nor refreshes the index names; the next load or go queries the new
        // target.
        this.database = database;
        this.collection = collection;
    }

    public QueryPanel getQueryPanel() {
        return queryPanel;
    }

    /** The page's position, or why the query did not run. */
    public String getStatus() {
        return status.getText();
    }

    public DocsViewMode getMode() {
        return mode;
    }

    /** Shows the page in the mode's view: the grid, the tree of the documents' fields or their JSON text. */
    public void setMode(DocsViewMode mode) {
        this.mode = mode;
        // GRID shows the grid, JSON shows the text, and any other mode shows the tree.
        views.topControl = mode == DocsViewMode.GRID ? tableView.getControl() : mode == DocsViewMode.JSON ? json : tree;
        // A StackLayout only brings the new top control forward once its parent is laid out again.
        views.topControl.getParent().layout();
    }

    /**
     * All three views are filled from the same page, so switching mode needs no new query.
     */
    private void showDocuments(List<Document> page) {
        documents = page;
        tableView.setDocuments(page);
        tree.removeAll();
        for (Document document : page) {
            TreeItem item = new TreeItem(tree, SWT.NONE);
            // A top-level row shows the _id's string form, the field count and "Document", e.g.
            // "7", "{ 3 fields }"; the document is kept as item data for getSelectedDocuments.
            item.setText(new String[] { String.valueOf(document.get("_id")), "{ " + document.size() + " fields }", "Document" });
            item.setData(document);
            addFields(item, DocumentConverter.convert(document).getFields());
            item.setExpanded(true);
        }
        // Documents are joined by a single newline; the caret lookup in getSelectedDocuments
        // counts exactly that separator and the same toJson text.
        json.setText(page.stream().map(this::toJson).collect(Collectors.joining("\n")));
    }

    /**
     * Recurses: an object's row gets its fields as children, an array's row its elements, and any
     * other value has none.
     */
    private static void addFields(TreeItem parent, List<DocumentElement> fields) {
        for (DocumentElement field : fields) {
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setText(new String[] { field.getName(), new ValueFormatter().format(field),
                    field instanceof DocumentObject ? "Object" : field instanceof DocumentArray ? "Array" : field.getFieldType().name() });
            addFields(item, field instanceof DocumentObject ? ((DocumentObject) field).getFields()
                    : field instanceof DocumentArray ? ((DocumentArray) field).getElements() : List.of());
        }
    }

    private String toJson(Document document) {
        // Used both to fill the JSON view and to measure it for the caret lookup.
        return document.toJson(AppSettings.getInstance().getFormatOptions());
    }

    public boolean isReadOnly() {
        return type == ResultViewType.VIEW;
    }

    public boolean isShowTypeIcons() {
        return true;
    }

    public boolean isShowTypeColours() {
        return true;
    }

    /** Sets the filter of the query; projection, sort and the rest stay. */
    public void setQuery(String filter) {
        queryPanel.setQuery(filter, queryPanel.getProjection(), queryPanel.getSort(), queryPanel.getSkip(),
                queryPanel.getLimit());
    }

    public int getPageSize() {
        return pageSize;
    }

    public Table getTable() {
        return tableView.getTable();
    }

    /**
     * Does not load; callers run load or go afterwards.
     */
    public void setPaging(int pageSize, int pageStart) {
        this.pageSize = pageSize;
        this.pageStart = pageStart;
    }

    /** Runs the query from its first page. */
    public void go() {
        pageStart = 0;
        load(false);
    }

    /** The previous page, or the first one. */
    public void goBack(boolean toFirst) {
        // E.g. pageStart 20 and pageSize 50 give max(0, -30) = 0, the first page.
        pageStart = toFirst ? 0 : Math.max(0, pageStart - pageSize);
        load(false);
    }

    /** The next page, or the last one. */
    public void goForward(boolean toLast) {
        if (toLast) {
            long[] count = { 0 };
            // The count goes through a one-element array because the lambda cannot assign a local.
            BusyIndicator.showWhile(getDisplay(), () -> count[0] = resultCount());
            // Start of the last page: count 120, pageSize 50 gives 119 / 50 * 50 = 100; a count of
            // 0 or less gives 0.
            pageStart = (int) Math.max(0, (count[0] - 1) / pageSize * pageSize);
        } else {
            // No upper bound here; stepping past the end loads an empty page that shows "No
            // documents".
            pageStart += pageSize;
        }
        load(false);
    }

    private long resultCount() {
        // Matching documents minus the panel's skip, capped by a positive limit: 130 matches, skip
        // 10 and limit 100 give min(120, 100) = 100.
        long count = collection().countDocuments(parse(queryPanel.getQuery())) - queryPanel.getSkip();
        return queryPanel.getLimit() > 0 ? Math.min(count, queryPanel.getLimit()) : count;
    }

    /** Runs the query for the current page and shows it; keepPosition keeps the grid's scroll and selection. */
    public void load(boolean keepPosition) {
        // An invalid query part or index hint leaves the current page as it is and only shows the
        // message.
        String error = validate();
        if (error != null) {
            setStatus(error);
            return;
        }
        // A positive query limit caps the page by what remains of it: limit 120, pageSize 50 and
        // pageStart 100 give min(50, 20) = 20.
        int limit = queryPanel.getLimit() > 0 ? Math.min(pageSize, queryPanel.getLimit() - pageStart) : pageSize;
        if (limit <= 0) {
            // past the query's limit: no more documents (a find's limit of 0 would mean all of them)
            showDocuments(List.of());
            setStatus("No documents");
            return;
        }
        // Blank parts parse to empty documents; the server skip is the panel's skip plus
        // pageStart, e.g. 10 + 100 = 110.
        FindIterable<Document> find = collection().find(parse(queryPanel.getQuery()))
                .projection(parse(queryPanel.getProjection())).sort(parse(queryPanel.getSort()))
                .skip(queryPanel.getSkip() + pageStart).limit(limit);
        // A string hint is passed as an index name; any other hint value is cast to a document and
        // passed as a key pattern.
        indexHint.getHintValue().ifPresent(hint -> {
            if (hint instanceof BsonString) {
                find.hintString(((BsonString) hint).getValue());
            } else {
                find.hint((BsonDocument) hint);
            }
        });
        List<Document> page = new ArrayList<>();
        try {
            // The query itself runs in into(); on a MongoException the previous page stays and
            // only the message is shown, so failed queries never enter the history.
            BusyIndicator.showWhile(getDisplay(), () -> find.into(page));
        } catch (MongoException e) {
            setStatus(ErrorUtils.toMessage("The query failed", e));
            return;
        }
        // The history entry holds the panel's raw strings; since Document equality compares
        // contents, rerunning an identical query moves its entry to the front instead of adding a
        // duplicate.
        Document query = new Document("filter", queryPanel.getQuery()).append("projection", queryPanel.getProjection())
                .append("sort", queryPanel.getSort()).append("skip", queryPanel.getSkip()).append("limit", queryPanel.getLimit());
        history.remove(query);
        history.add(0, query);
        // Scroll and selection are captured before the rows are replaced, and restored only for
        // keepPosition.
        DisplayState position = UiUtils.captureState(getTable());
        showDocuments(page);
        if (keepPosition) {
            UiUtils.restoreState(getTable(), position);
        }
        // E.g. pageStart 100 with 20 documents shows "Documents 101 to 120".
        setStatus(page.isEmpty() ? "No documents" : "Documents " + (pageStart + 1) + " to " + (pageStart + page.size()));
    }

    /** Lists the queries run here, the latest first: the chosen one is run again. */
    public void showHistory() {
        // -1 means nothing chosen; an array, because the dialog's lambdas set it.
        int[] chosen = { -1 };
        int button = MessageDialogs.openCustom(getShell(), "Query History", parent -> {
            org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            for (Document query : history) {
                // Empty parts are left out, and a blank filter shows as {}: filter {a:1} with
                // limit 5 becomes "{a:1}  limit 5".
                list.add((query.getString("filter").isBlank() ? "{}" : query.getString("filter"))
                        + (query.getString("projection").isBlank() ? "" : "  projection " + query.getString("projection"))
                        + (query.getString("sort").isBlank() ? "" : "  sort " + query.getString("sort"))
                        + (query.getInteger("skip") == 0 ? "" : "  skip " + query.get("skip"))
                        + (query.getInteger("limit") == 0 ? "" : "  limit " + query.get("limit")));
            }
            list.addListener(SWT.Selection, e -> chosen[0] = list.getSelectionIndex());
            // The latest query is preselected, so Run without a click reruns it.
            if (!history.isEmpty()) {
                list.select(0);
                chosen[0] = 0;
            }
            return list;
        }, MessageDialog.NONE, new String[] { "Run", "Cancel" }, 0);
        // Only the five query parts are restored, not the index hint; the chosen query then runs
        // from its first page.
        if (button == 0 && chosen[0] >= 0) {
            Document query = history.get(chosen[0]);
            queryPanel.setQuery(query.getString("filter"), query.getString("projection"), query.getString("sort"),
                    query.getInteger("skip"), query.getInteger("limit"));
            go();
        }
    }

    private void setStatus(String text) {
        status.setText(text);
        // Laying out the bar again lets the label take the width of the new text.
        status.getParent().layout();
    }

    /**
     * Returns null when everything is valid; otherwise the first entry in the map's iteration
     * order, as its part's description plus the parser message, or else the hint's error.
     */
    private String validate() {
        Map<QueryPart, ParseException> invalid = queryPanel.getInvalidParts();
        if (!invalid.isEmpty()) {
            Map.Entry<QueryPart, ParseException> first = invalid.entrySet().iterator().next();
            return first.getKey().getDescription() + ": " + first.getValue().getMessage();
        }
        return indexHint.getErrorMessage() == null ? null : "Index hint: " + indexHint.getErrorMessage();
    }

    private static Bson parse(String json) {
        // A blank part becomes an empty document, which matches every document, projects all
        // fields and leaves the order unsorted.
        return json.isBlank() ? new BsonDocument() : BsonDocument.parse(json);
    }

    /** Sorts by the key's column (its header shows it) and runs the query again. */
    public void setSortKey(SortKey sortKey) {
        // A null sort document clears the sort text; the query then reruns from its first page.
        BsonDocument sort = sortKey.toSortDocument();
        queryPanel.setQuery(queryPanel.getQuery(), queryPanel.getProjection(), sort == null ? "" : sort.toJson(),
                queryPanel.getSkip(), queryPanel.getLimit());
        tableView.showSort(sortKey);
        go();
    }

    /** Shows the key's sort on the grid's header. */
    public void applySortKey(SortKey sortKey) {
        // Only the header changes; no query runs.
        tableView.showSort(sortKey);
    }

    /** The documents selected in the grid, of the selected tree item, or at the caret of the JSON text. */
    public List<Document> getSelectedDocuments() {
        if (mode == DocsViewMode.JSON) {
            // Each document's text plus its newline ends the range it owns: lengths 10 and 12 give
            // ends 11 and 24, so caret 10 picks the first and caret 11 the second; a caret at or
            // past the last end picks none.
            int end = 0;
            for (Document document : documents) {
                end += toJson(document).length() + 1;
                if (json.getCaretOffset() < end) {
                    return List.of(document);
                }
            }
            return List.of();
        }
        if (mode == DocsViewMode.DOCUMENT) {
            // Only a single selection counts; any nested row climbs to its top-level row, whose
            // data is the document.
            TreeItem item = tree.getSelectionCount() == 1 ? tree.getSelection()[0] : null;
            while (item != null && item.getParentItem() != null) {
                item = item.getParentItem();
            }
            return item == null ? List.of() : List.of((Document) item.getData());
        }
        return tableView.getSelectedDocuments();
    }

    /** The grid's popup menu. */
    public Menu getPopupMenu() {
        return tableView.getControl().getMenu();
    }

    /** Edits the selected document as JSON and saves it in its place; a view's documents can't be edited. */
    public void editDocument() {
        List<Document> selected = getSelectedDocuments();
        // Views are never edited, and nothing happens unless exactly one document is selected.
        if (isReadOnly() || selected.size() != 1) {
            return;
        }
        Object id = selected.get(0).get("_id");
        // The stored document is read again by _id so hidden fields are not lost; if it is no
        // longer found, the shown copy is edited instead.
        Document full = collection().find(Filters.eq("_id", id)).first();
        openEditor("Edit Document", (full == null ? selected.get(0) : full).toJson(),
                edited -> collection().replaceOne(Filters.eq("_id", id), edited));
    }

    /** Inserts a document written as JSON. */
    public void insertDocument() {
        openEditor("Insert Document", "{}", inserted -> collection().insertOne(inserted));
    }

    /** Inserts a copy of the selected document (without its _id), edited as JSON. */
    public void cloneDocument() {
        List<Document> selected = getSelectedDocuments();
        if (selected.size() == 1) {
            // Without its _id, the insert gets a new one from the driver.
            Document copy = new Document(selected.get(0));
            copy.remove("_id");
            openEditor("Clone Document", copy.toJson(), inserted -> collection().insertOne(inserted));
        }
    }

    /** Deletes the selected documents once the user confirms. */
    public void deleteDocuments() {
        // One deleteMany matches all the selected _ids with $in; the page then reloads in place.
        List<Object> ids = getSelectedDocuments().stream().map(d -> d.get("_id")).collect(Collectors.toList());
        if (!ids.isEmpty() && MessageDialogs.confirm(getShell(), "Delete Documents", "Delete " + ids.size() + " document(s)?")) {
            collection().deleteMany(Filters.in("_id", ids));
            load(true);
        }
    }

    private void openEditor(String title, String json, Consumer<Document> save) {
        // The validator returns null for parseable JSON; otherwise the parse error is shown and OK
        // stays disabled.
        InputDialog dialog = new InputDialog(getShell(), title, "Document:", json, text -> {
            try {
                Document.parse(text);
                return null;
            } catch (JsonParseException e) {
                return e.getMessage();
            }
        }) {
            @Override
            protected int getInputTextStyle() {
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }
        };
        // The text is parsed again to build the document; a server error is shown, and the page
        // reloads after either outcome.
        if (dialog.open() == Window.OK) {
            try {
                save.accept(Document.parse(dialog.getValue()));
            } catch (MongoException e) {
                MessageDialogs.showError(getShell(), title, e.getMessage());
            }
            load(true);
        }
    }

    /**
     * Editing a grid row goes through the same JSON editor as editDocument.
     */
    public void editGridRow() {
        editDocument();
    }
}
