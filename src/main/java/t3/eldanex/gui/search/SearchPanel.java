/*
 * Wraps a QueryPanel in a padded container with a toolbar of three actions: open a query file,
 * copy the query to the clipboard, and paste a query from it. Opening a file and pasting both end
 * in pasteQuery, which accepts either a JSON filter or text that QueryParser can read and writes
 * the result into the panel. copyQuery checks the panel's invalid parts first and builds the full
 * query string only when there are none, taking the database name from the supplier. The
 * constructor runs build, which creates the queryPanel that every other method forwards to.
 */
package t3.eldanex.gui.search;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.query.aggregation.SyntaxErrorDialog;
import t3.utils.ClipboardHelper;
import t3.utils.ItemType;
import t3.utils.KeyPart;
import t3.utils.QueryBuilder;
import t3.utils.QueryPanel;
import t3.utils.QueryPart;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.shell.parse.document.DocumentParser;
import t3.utils.parsing.QueryParser;
import t3.utils.query.builder.FindQueryBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;

/**
 * A container around the standard <code>QueryPanel</code>, which is
 * the user interface component used to define a query.
 */
public class SearchPanel {
    /**
     * Holds the toolbar and the query panel; disposing it in dispose also disposes those child
     * widgets.
     */
    private Composite container;

    /**
     * The <code>QueryPanel</code> which implements the actual query
     * user interface component.
     */
    private QueryPanel queryPanel;

    /**
     * A function that returns the name of the database.
     */
    private Supplier querySupplier;

    /**
     * This listener is notified in the case that the user changes
     * the query text.
     */
    private Runnable changeListener;

    /**
     * Matches text whose first and last non-whitespace characters are an opening and a closing
     * brace. DOTALL lets .* span newlines, so "  {\n a: 1\n}\n" matches, while "db.c.find({})"
     * does not because it starts with a letter.
     */
    private final Pattern jsonPattern = Pattern.compile(
            "\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL
    );

    /**
     * Construct a new panel with the UI components necessary
     * to make a query.
     *
     * @param host the composite that hosts the panel
     * @param listener the listener that gets notified in case of changes
     * to the query text.
     * @param databaseNameProvider a function that returns the database name, if possible.
     */
    public SearchPanel(Composite host,
                       Runnable listener,
                       Supplier databaseNameProvider) {
        // Both fields are stored before build runs, because build passes changeListener on to the
        // new QueryPanel.
        this.querySupplier = databaseNameProvider;
        this.changeListener = listener;
        build(host);
    }

    /**
     * Construct the user interface components that allow the user to
     * define a query.
     */
    public void build(Composite host) {
        container = new Composite(host, SWT.NONE);
        final GridLayout layout = GridLayoutBuilder.create().margins(0, 0).build();
        container.setLayout(layout);
        container.setLayoutData(
                LayoutDataBuilder.create().padding(4, 4).grab(true, true).span(2, 1).build()
        );
        container.setBackground(Theme.background());

        final ToolBar sidebar = WidgetFactory.TOOLBAR_FACTORY.createToolBar(container);

        final ToolItem openItem = new ToolItem(sidebar, SWT.PUSH);
        openItem.setImage(IconRegistry.getImage(IconKey.Open));
        openItem.setText("Open query");
        openItem.addSelectionListener(new OpenQueryListener(this));

        final ToolItem copyItem = new ToolItem(sidebar, SWT.PUSH);
        copyItem.setImage(IconRegistry.getImage(IconKey.Copy));
        copyItem.setText("Copy query to clipboard");
        copyItem.addSelectionListener(new CopyQueryListener(this));

        final ToolItem pasteItem = new ToolItem(sidebar, SWT.PUSH);
        pasteItem.setImage(IconRegistry.getImage(IconKey.Paste));
        pasteItem.setText("Paste query from clipboard");
        pasteItem.addSelectionListener(new PasteQueryListener(this));

        // applyDefaults runs before the QueryPanel is created, so the panel's widgets are not
        // among those present in the container when it runs.
        UiUtils.applyDefaults(container);

        queryPanel = new QueryPanel(container, true, changeListener, Theme.background());
    }

    /**
     * This method opens a file and pastes it into the query fields.
     */
    final void openFile() {
        // The dialog gets one filter per file type of the query item type. Each filter's label
        // lists its extensions joined by ", ", and its pattern joins them with ";". For example,
        // extensions "*.json" and "*.js" give the label "Name (*.json, *.js)" and the pattern
        // "*.json;*.js".
        final ItemType FORMATS = ItemType.QUERY;
        final KeyPart[] formats = FORMATS.getFileTypes();

        try {
            final FileDialog fileDialog =
                    new FileDialog(UiUtils.getDisplay().getActiveShell(), SWT.OPEN);

            fileDialog.setText("Open " + FORMATS.getName());
            final String[] filterNames = new String[formats.length];
            final String[] filterExtensions = new String[formats.length];
            for (int i = 0; i < formats.length; ++i) {
                final KeyPart format = formats[i];
                final String[] extensions = format.getExtensions();
                final String exts = Arrays.stream(extensions)
                        .collect(Collectors.joining(", "));
                filterNames[i] = format.getName() + " (" + exts + ")";
                filterExtensions[i] = Arrays.stream(extensions)
                        .collect(Collectors.joining(";"));
            }

            fileDialog.setFilterNames(filterNames);
            fileDialog.setFilterExtensions(filterExtensions);

            final String fileName = fileDialog.open();
            // A null result means the dialog was cancelled, so nothing is read or pasted.
            if (fileName == null) {
                return;
            }

            // The file is located from the directory and file name chosen in the dialog.
            final File file =
                    new File(fileDialog.getFilterPath(), fileDialog.getFileName());

            // The whole file is read in the platform's default charset and then follows the same
            // path as a clipboard paste.
            final String text = Files.readString(file.toPath(), Charset.defaultCharset());
            pasteQuery(text);

        } catch (Throwable t) {
            final String MESSAGE = "Could not execute the operation. Please try again.";
            MessageDialogs.showError(UiUtils.getDisplay().getActiveShell(), "Execution Error", MESSAGE, t);
            Logger.error(t, MESSAGE);
        }
    }

    /**
     * Paste the provided query text into the query UI fields.
     */
    final void pasteQuery(final String TEXT) {
        try {
            // see if the text looks like a JSON document
            if (jsonPattern.matcher(TEXT).matches()) {
                // yes, parse
                final DocumentParser parser = new DocumentParser();
                // Only the text itself is used afterwards; if this parse throws, control goes to
                // the catch below and the syntax error dialog opens.
                parser.parse(TEXT, true);
                // Only the filter is replaced; projection, sort, skip and limit are read back from
                // the panel and kept unchanged.
                queryPanel.setQuery(TEXT,
                        queryPanel.getProjection(),
                        queryPanel.getSort(),
                        queryPanel.getSkip(),
                        queryPanel.getLimit());

            } else {
                // parse, if possible
                final FindQueryBuilder builder =
                        QueryParser.parse(TEXT);
                // A null builder is turned into an exception so that it reaches the same syntax
                // error dialog as a failed JSON parse.
                if (builder == null) {
                    // this is a syntax error
                    throw new Exception();
                }
                queryPanel.setFindQuery(builder);
            }
        } catch (Exception e) {
            // The dialog shows the exception's string form together with the pasted text. For the
            // null-builder case, the exception has no message, so the text reads just
            // "java.lang.Exception".
            Logger.error("A paste from clipboard error occured");
            new SyntaxErrorDialog(UiUtils.getDisplay().getActiveShell(),
                    "Failed to paste",
                    "Failed to paste query\n" + "\n" + "Syntax Error:\n" + e, TEXT)
                    .open();
        }
    }

    /**
     * Copy the user-defined query to the clipboard.
     */
    public void copyQuery() {
        // The map is keyed by query part. Only QUERY, PROJECTION and SORT entries are written into
        // the message, and any non-empty map stops the copy.
        final Map invalid_parts = queryPanel.getInvalidParts();
        if (!invalid_parts.isEmpty()) {
            String text = "";
            String error = "";

            if (invalid_parts.containsKey(QueryPart.QUERY)) {
                text += queryPanel.getQuery();
                error = error + QueryPart.QUERY.getDescription() + ": " +
                        invalid_parts.get(QueryPart.QUERY);
            }
            if (invalid_parts.containsKey(QueryPart.PROJECTION)) {
                // The offending texts are joined with ", " and the errors one per line, so an
                // invalid query and an invalid sort give "<query>, <sort>" and two error lines.
                text += (text.isEmpty() ? "" : ", ") + queryPanel.getProjection();
                error = error + (error.isEmpty() ? "" : "\n") + QueryPart.PROJECTION.getDescription() + ": " +
                        invalid_parts.get(QueryPart.PROJECTION);
            }
            if (invalid_parts.containsKey(QueryPart.SORT)) {
                text += (text.isEmpty() ? "" : ", ") + queryPanel.getSort();
                error = error + (error.isEmpty() ? "" : "\n") + QueryPart.SORT.getDescription() + ": " +
                        invalid_parts.get(QueryPart.SORT);
            }

            new SyntaxErrorDialog(UiUtils.getDisplay().getActiveShell(),
                    "Failed to copy",
                    "Failed to copy query\n" +
                            "\n" + "Syntax Error:\n" + error, text)
                    .open();
            // Returning here leaves the clipboard unchanged whenever any part is invalid.
            return;
        }

        // The supplier is a raw type, so its value is cast; a value that is not a String throws
        // ClassCastException. The database name and all five query parts are combined by
        // QueryBuilder.build.
        final String database_name = (String) querySupplier.get();
        ClipboardHelper.copyText(QueryBuilder.build(database_name,
                    queryPanel.getQuery(),
                    queryPanel.getProjection(),
                    queryPanel.getSort(),
                    queryPanel.getSkip(),
                    queryPanel.getLimit()));
    }

    /**
     * Dispose of the underlying data structure.
     */
    public void dispose() {
        // The check skips disposal when the container is already disposed, so calling dispose
        // twice does no harm.
        if (!UiUtils.isDisposed(container)) {
            container.dispose();
        }
    }

    public void setQuery(String filter, String projection,
                         String sort, int skip, int limit) {
        // Sets all five query parts at once; the skip and limit are passed on as given.
        queryPanel.setQuery(filter, projection, sort, skip, limit);
    }

    public String getFilter() {
        // What this class calls the filter is the panel's query text.
        return queryPanel.getQuery();
    }

    public String getProjection() {
        return queryPanel.getProjection();
    }

    public String getSort() {
        return queryPanel.getSort();
    }

    public int getSkip() {
        return queryPanel.getSkip();
    }

    public int getLimit() {
        return queryPanel.getLimit();
    }

    public void setReadOnly(boolean readonly) {
        queryPanel.setReadOnly(readonly);
    }

    public Map getInvalidParts() {
        return queryPanel.getInvalidParts();
    }

}
