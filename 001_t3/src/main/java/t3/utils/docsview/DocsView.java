package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.eldanex.gui.IndexHintComposite;
import t3.utils.ErrorUtils;
import t3.utils.QueryPanel;
import t3.utils.QueryPart;
import t3.utils.connman.Connection;
import t3.utils.exceptions.ParseException;
import t3.utils.settings.AppSettings;
import t3.utils.swt.UiUtils;
import t3.utils.ui.DisplayState;
import toolkit.utils.docsview.tableview.DocsTableView;
import toolkit.utils.docsview.tableview.SortKey;

/**
 * The documents of a collection or view: a find query (filter, projection, sort, skip, limit and an index hint),
 * the page of documents it finds in a grid, and paging through them.
 */
public class DocsView extends Composite {

    private final String database;

    private final String collection;

    private final ResultViewType type;

    private final QueryPanel queryPanel;

    private final IndexHintComposite indexHint;

    private final Label status;

    private final DocsTableView tableView;

    private Connection connection;

    private DocsViewMode mode = DocsViewMode.GRID;

    private int pageSize = AppSettings.getInstance().getPageSize();

    private int pageStart;

    public static DocsView create(Composite parent, Connection connection, String database, String collection,
            ResultViewType type, Optional<DocsTableViewState> columnState) {
        return new DocsView(parent, connection, database, collection, type, columnState.orElseGet(DocsTableViewState::new));
    }

    public DocsView(Composite parent, Connection connection, String database, String collection, ResultViewType type,
            DocsTableViewState columnState) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.type = type;
        setLayout(new GridLayout(1, false));
        queryPanel = new QueryPanel(this, true, () -> { }, getBackground());
        queryPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        indexHint = IndexHintComposite.create(this, SWT.NONE,
                () -> type == ResultViewType.VIEW || this.connection == null ? List.of()
                        : collection().listIndexes().map(index -> index.getString("name")).into(new ArrayList<>()));
        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayout(new GridLayout(4, false));
        button(bar, "Run", this::go);
        button(bar, "Previous", () -> goBack(false));
        button(bar, "Next", () -> goForward(false));
        status = new Label(bar, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tableView = new DocsTableView(this, this, columnState);
        tableView.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (connection != null) {
            indexHint.refreshIndexNames();
        }
    }

    private void button(Composite bar, String text, Runnable action) {
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    private MongoCollection<Document> collection() {
        return connection.getDatabase(database).getCollection(collection);
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        indexHint.refreshIndexNames();
    }

    public QueryPanel getQueryPanel() {
        return queryPanel;
    }

    public IndexHintComposite getIndexHint() {
        return indexHint;
    }

    /** The page's position, or why the query did not run. */
    public String getStatus() {
        return status.getText();
    }

    public DocsViewMode getMode() {
        return mode;
    }

    public void setMode(DocsViewMode mode) {
        this.mode = mode;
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
        pageStart = toFirst ? 0 : Math.max(0, pageStart - pageSize);
        load(false);
    }

    /** The next page, or the last one. */
    public void goForward(boolean toLast) {
        if (toLast) {
            long[] count = { 0 };
            BusyIndicator.showWhile(getDisplay(), () -> count[0] = resultCount());
            pageStart = (int) Math.max(0, (count[0] - 1) / pageSize * pageSize);
        } else {
            pageStart += pageSize;
        }
        load(false);
    }

    private long resultCount() {
        long count = collection().countDocuments(parse(queryPanel.getQuery())) - queryPanel.getSkip();
        return queryPanel.getLimit() > 0 ? Math.min(count, queryPanel.getLimit()) : count;
    }

    /** Runs the query for the current page and shows it; keepPosition keeps the grid's scroll and selection. */
    public void load(boolean keepPosition) {
        String error = validate();
        if (error != null) {
            status.setText(error);
            return;
        }
        int limit = queryPanel.getLimit() > 0 ? Math.min(pageSize, queryPanel.getLimit() - pageStart) : pageSize;
        FindIterable<Document> find = collection().find(parse(queryPanel.getQuery()))
                .projection(parse(queryPanel.getProjection())).sort(parse(queryPanel.getSort()))
                .skip(queryPanel.getSkip() + pageStart).limit(Math.max(limit, 0));
        indexHint.getHintValue().ifPresent(hint -> {
            if (hint instanceof BsonString) {
                find.hintString(((BsonString) hint).getValue());
            } else {
                find.hint((BsonDocument) hint);
            }
        });
        List<Document> page = new ArrayList<>();
        try {
            BusyIndicator.showWhile(getDisplay(), () -> find.into(page));
        } catch (MongoException e) {
            status.setText(ErrorUtils.toMessage("The query failed", e));
            return;
        }
        DisplayState position = UiUtils.captureState(tableView.getTable());
        tableView.setDocuments(page);
        if (keepPosition) {
            UiUtils.restoreState(tableView.getTable(), position);
        }
        status.setText(page.isEmpty() ? "No documents" : "Documents " + (pageStart + 1) + " to " + (pageStart + page.size()));
        status.getParent().layout();
    }

    private String validate() {
        Map<QueryPart, ParseException> invalid = queryPanel.getInvalidParts();
        if (!invalid.isEmpty()) {
            Map.Entry<QueryPart, ParseException> first = invalid.entrySet().iterator().next();
            return first.getKey().getDescription() + ": " + first.getValue().getMessage();
        }
        return indexHint.getErrorMessage() == null ? null : "Index hint: " + indexHint.getErrorMessage();
    }

    private static Bson parse(String json) {
        return json.isBlank() ? new BsonDocument() : BsonDocument.parse(json);
    }

    /** Sorts by the key's column (its header shows it) and runs the query again. */
    public void setSortKey(SortKey sortKey) {
        BsonDocument sort = sortKey.toSortDocument();
        queryPanel.setQuery(queryPanel.getQuery(), queryPanel.getProjection(), sort == null ? "" : sort.toJson(),
                queryPanel.getSkip(), queryPanel.getLimit());
        tableView.showSort(sortKey);
        go();
    }

    /** Shows the key's sort on the grid's header. */
    public void applySortKey(SortKey sortKey) {
        tableView.showSort(sortKey);
    }

    public List<Document> getSelectedDocuments() {
        return tableView.getSelectedDocuments();
    }

    /** Edits the selected document as JSON and saves it in its place; a view's documents can't be edited. */
    public void editDocument() {
        List<Document> selected = getSelectedDocuments();
        if (isReadOnly() || selected.size() != 1) {
            return;
        }
        Object id = selected.get(0).get("_id");
        InputDialog dialog = new InputDialog(getShell(), "Edit Document", "Document:", selected.get(0).toJson(),
                text -> {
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
        if (dialog.open() == Window.OK) {
            collection().replaceOne(Filters.eq("_id", id), Document.parse(dialog.getValue()));
            load(true);
        }
    }

    public void editGridRow() {
        editDocument();
    }
}
