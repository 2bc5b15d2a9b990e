/*
 * Works the window's import and export jobs end to end through its widgets, with each test
 * starting from a fresh window. Before each test the window is connected to the class's
 * MongoServer, the connection is saved in ConnectionStore, and shop.orders is reset to one
 * document and selected in the tree; afterwards the shell is disposed. Dialogs are answered by
 * handlers registered with whenShellOpens before the click that opens them. Results are awaited
 * with spinUntil, which keeps the event loop turning while background jobs update the Operations
 * pane, and operationRows reads that pane as strings such as "Import | DONE - Done". Tests of
 * saved state exit the window and reopen it with t3.settings.folder pointed at a symbolic link to
 * the same folder.
 */
package app.eldanex.gui;

import static app.eldanex.gui.MainWindows.choose;
import static app.eldanex.gui.MainWindows.click;
import static app.eldanex.gui.MainWindows.fromTheTasksTab;
import static app.eldanex.gui.MainWindows.openImport;
import static app.eldanex.gui.MainWindows.press;
import static app.eldanex.gui.MainWindows.saveTask;
import static app.eldanex.gui.MainWindows.selectedTab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;
import app.tool.DumpTool;
import app.tool.ShellProcess;
import t3.utils.BtnName;
import t3.utils.CommandArgument;
import t3.utils.connman.Connection;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.ui.tabs.TabContainer;

/** The import and export jobs of the main window, worked as a user would, against the MongoDB stand-in. */
class MainWindowTransferTest {

    /**
     * Shared by every test: started before the first one and shut down after the last.
     */
    private static MongoServer server;

    /**
     * Reassigned by tests that reopen the window, so close disposes whichever window is current.
     */
    private AppContext app;

    /**
     * The current window's connection to the server, used to seed and count documents directly.
     */
    private Connection connection;

    @BeforeAll
    static void start(@TempDir Path settings) {
        // Setting the property before any window opens makes the whole class save its settings in
        // this temporary folder.
        System.setProperty("t3.settings.folder", settings.toString());
        server = MongoStandIn.start();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    @BeforeEach
    void openWithShopOrdersSelected() throws Exception {
        app = MainWindows.open();
        connection = MainWindows.connect(app, server);
        // saved in the connection manager, as a connection made there is
        ConnectionStore.getInstance().save(connection.getConnectionEntry());
        // Dropped and refilled so that every test starts with exactly one order, whatever earlier
        // tests inserted.
        connection.getDatabase("shop").getCollection("orders").drop();
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        // Lets the tree list the database before select walks shop, Collections, orders.
        app.getView().refreshConnection(connection.getId());
        MainWindows.select(app, "shop", "Collections", "orders");
    }

    @AfterEach
    void close() {
        // Only the shell is disposed; the server and the settings folder carry over to the next
        // test.
        app.getShell().dispose();
    }

    private List<String> operationRows() {
        // The first tree inside scriptView is the Operations pane; each row becomes its column 0
        // and column 2 texts joined by " | ".
        return Arrays.stream(find(app.scriptView, Tree.class).get(0).getItems())
                .map(item -> item.getText(0) + " | " + item.getText(2)).collect(Collectors.toList());
    }

    @Test
    void theImportChooserOpensAJsonImportWhoseRunShowsInTheOperationsPaneUntilClearRemovesIt() {
        // Picks JSON in the import chooser and expects a tab titled JSON Import.
        openImport(app, "JSON", "JSON Import");

        // 20,000 one-line documents, {"n": 0} to {"n": 19999}, enough that the run lasts long
        // enough for its RUNNING state to be sampled.
        String documents = IntStream.range(0, 20_000).mapToObj(i -> "{\"n\": " + i + "}").collect(Collectors.joining("\n"));
        Clipboard clipboard = new Clipboard(Display.getDefault());
        // Puts the text on the clipboard as plain text for the tab's paste button.
        clipboard.setContents(new Object[] { documents }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
        Control tab = app.getTabFolder().getSelectedTab().getControl();
        click(tab, "Paste from clipboard");
        // Registered before Run, so the confirmation that Run opens is answered Yes.
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(tab, "Run");

        // what the pane shows while the import runs and once it ended
        List<String> seen = new ArrayList<>();
        assertTrue(spinUntil(() -> {
            // Each spin adds the rows and status label text not yet seen, so short-lived states
            // such as RUNNING are kept after the pane has replaced them.
            Stream.concat(operationRows().stream(), Stream.of(app.messageLabel.getText())).filter(row -> !seen.contains(row)).forEach(seen::add);
            return seen.contains("Import | DONE - Done");
        }, 60_000), seen.toString());
        assertTrue(seen.containsAll(List.of("Import | RUNNING - Importing 1 unit", "Operations (1 in progress...)")), seen.toString());
        // 20,000 pasted documents plus the one order put there before the test.
        assertEquals(20_001, connection.getDatabase("shop").getCollection("orders").countDocuments());

        // Looked up across the whole shell, because the clear button lies outside the import tab.
        click(app.getShell(), "Clears all finished operations");
        assertTrue(spinUntil(() -> operationRows().isEmpty()), operationRows().toString());
    }

    @Test
    void fromACollectionTabExportStartsWithTheTabsQuery() {
        // With shop.orders selected, the Collection button opens a tab on it.
        MainWindows.click(MainWindows.toolItem(app, BtnName.COLLECTION));
        MainWindows.assertTabOpens(app, "orders");
        // Focus in the collection tab lets the wizard offer that tab's query as a source.
        selectedTab(app).setFocus();
        whenShellOpens("Export", wizard -> {
            choose(wizard, "Current Query Result");
            press(wizard, "Next >");
            choose(wizard, "JSON");
            press(wizard, "Finish");
        });
        MainWindows.choose(app, "&File", "&Export...");
        MainWindows.assertTabOpens(app, "Export");
        // The first unit row of the export tab: column 2 holds the namespace and column 3 the
        // source kind.
        TreeItem unit = find(selectedTab(app), Tree.class).get(0).getItem(0);
        assertEquals(List.of("shop.orders", "Find query"), List.of(unit.getText(2), unit.getText(3)));
    }

    @Test
    void theImportChooserOpensTheCsvCollectionAndDumpFolderImports() {
        // Each pair is a chooser entry and the tab title it must open.
        for (String[] kind : new String[][] { { "CSV", "CSV Import" }, { "Collection", "Collection Import" }, { "BSON folder", "BSON Folder Import" } }) {
            openImport(app, kind[0], kind[1]);
        }
    }

    @Test
    void aCsvFileWiderThanThePreviewKeepsItsHeaderNamesWhateverItsRowCount(@TempDir Path folder) throws Exception {
        Path csv = folder.resolve("wide.csv");
        // 60 columns named c0 to c59, and data rows holding 0 to 59: wider than the 50 columns the
        // preview shows.
        String header = IntStream.range(0, 60).mapToObj(i -> "c" + i).collect(Collectors.joining(","));
        String row = IntStream.range(0, 60).mapToObj(Integer::toString).collect(Collectors.joining(","));
        Files.writeString(csv, header + "\n" + row + "\n" + row + "\n");

        openImport(app, "CSV", "CSV Import");
        Button file = find(selectedTab(app), Button.class).stream().filter(b -> b.getText().trim().equals("File")).findFirst().orElseThrow();
        // setSelection sends no event, so the Selection listeners are notified by hand to switch
        // the source to File.
        file.setSelection(true);
        file.notifyListeners(SWT.Selection, new Event());
        // The first Text in the tab is taken as the file path field.
        find(selectedTab(app), Text.class).get(0).setText(csv.toString());
        List<String> labels = labels(selectedTab(app));
        // The preview counts 2 rows, so the header line is not counted as a row, and it stops at
        // 50 of the 60 columns.
        assertTrue(labels.contains("Import source preview (first 2 rows, limited to 50 columns)"), labels.toString());
        // all 60 columns are named: none is left out of the import
        assertFalse(labels.contains("Import fields. Columns without name ignored."), labels.toString());
    }

    @Test
    void aMongodumpArchiveImportSavedAsATaskOpensAgainWithItsOptionsAndRunsFromTheTasksTab(@TempDir Path folder) throws Exception {
        // Makes the program look for the MongoDB tools under stubs/shell.
        System.setProperty("t3.mongo.tools", Path.of("stubs", "shell").toString());
        Path archive = folder.resolve("shop.archive");
        // A mongodump run for this connection with --db shop, writing the archive into the
        // temporary folder.
        ShellProcess dump = new DumpTool(Path.of("stubs", "shell", "mongodump").toString(), null).builder(connection.getConnectionEntry())
                .add(new CommandArgument("--db", "shop")).addRaw("--archive=" + archive).run();
        // A non-zero exit fails the test, with the process's output as the message.
        assertEquals(0, dump.waitFor(), new String(dump.getInputStream().readAllBytes()));
        // A second order added after the dump: with --drop, the restore must bring the count back
        // to the one dumped order.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "ink"));

        openImport(app, "BSON archive", "BSON Archive Import");
        find(selectedTab(app), Text.class).get(0).setText(archive.toString());
        Button drop = find(selectedTab(app), Button.class).stream().filter(b -> b.getText().equals("Drop collection before import (--drop)")).findFirst().orElseThrow();
        drop.setSelection(true);
        drop.notifyListeners(SWT.Selection, new Event());
        // Saving, then closing the tab, makes the reopen below load everything from the stored
        // task.
        saveTask(app, "restore orders");
        app.getTabFolder().getSelectedTab().close(true);

        // Runs the named action on the task's row in the Tasks tab.
        fromTheTasksTab(app, "restore orders", "Open");
        MainWindows.assertTabOpens(app, "restore orders");
        assertEquals(archive.toString(), find(selectedTab(app), Text.class).get(0).getText());
        assertTrue(find(selectedTab(app), Button.class).stream().anyMatch(b -> b.getText().equals("Drop collection before import (--drop)") && b.getSelection()));

        whenShellOpens("Run archive import", confirm -> press(confirm, "Yes"));
        fromTheTasksTab(app, "restore orders", "Run");
        // With --drop the collection is emptied and refilled from the archive, so 2 orders become
        // 1.
        assertTrue(spinUntil(() -> connection.getDatabase("shop").getCollection("orders").countDocuments() == 1, 30_000));
        // the import's end (the tree's refresh of the target database) runs on the UI thread
        assertTrue(spinUntil(() -> operationRows().contains("Import | DONE - Done")), operationRows().toString());
        // Drains the remaining queued UI work before the window exits.
        while (Display.getDefault().readAndDispatch()) { }

        // the window closed with the tab open and opened in the next run (the state read from the file) reopens it with --drop
        MainWindows.choose(app, "&File", "E&xit");
        String settings = System.getProperty("t3.settings.folder");
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(folder.resolve("again"), Path.of(settings)).toString());
        try {
            // app now points at the reopened window, so close disposes this one.
            app = MainWindows.open();
            MainWindows.assertTabOpens(app, "restore orders");
            Control restored = Arrays.stream(app.getTabFolder().getTabs()).filter(t -> t.getText().equals("restore orders")).findFirst().orElseThrow().getControl();
            assertTrue(find(restored, Button.class).stream().anyMatch(b -> b.getText().equals("Drop collection before import (--drop)") && b.getSelection()));
        } finally {
            System.setProperty("t3.settings.folder", settings);
        }
    }

    @Test
    void aMongodumpArchiveImportTabReopenedInTheNextRunKeepsItsDatabaseFilter(@TempDir Path folder) throws Exception {
        System.setProperty("t3.mongo.tools", Path.of("stubs", "shell").toString());
        openImport(app, "BSON archive", "BSON Archive Import");
        // An empty archive file suffices, because this task is only saved and restored, never run.
        find(selectedTab(app), Text.class).get(0).setText(Files.createFile(folder.resolve("shop.archive")).toString());
        // Matched exactly, the trailing space included.
        Button filter = find(selectedTab(app), Button.class).stream().filter(b -> b.getText().equals("Import data only for database ")).findFirst().orElseThrow();
        filter.setSelection(true);
        filter.notifyListeners(SWT.Selection, new Event());
        // The second Text is the database name that goes with the filter.
        find(selectedTab(app), Text.class).get(1).setText("shop");
        saveTask(app, "restore shop");

        // Exiting saves the open tab's state, the filter and its database among it.
        MainWindows.choose(app, "&File", "E&xit");
        String settings = System.getProperty("t3.settings.folder");
        System.setProperty("t3.settings.folder", Files.createSymbolicLink(folder.resolve("again"), Path.of(settings)).toString());
        try {
            app = MainWindows.open();
            MainWindows.assertTabOpens(app, "restore shop");
            Control restored = Arrays.stream(app.getTabFolder().getTabs()).filter(t -> t.getText().equals("restore shop")).findFirst().orElseThrow().getControl();
            assertTrue(find(restored, Button.class).stream().anyMatch(b -> b.getText().equals("Import data only for database ") && b.getSelection()));
            assertEquals("shop", find(restored, Text.class).get(1).getText());
        } finally {
            System.setProperty("t3.settings.folder", settings);
        }
    }

    /** Expands the tree along the item texts, as a click on each arrow, and selects the last item. */
    private static void selectInTree(Tree tree, String... path) {
        // Supplies the children of the last matched item, starting with the tree's top-level
        // items.
        java.util.function.Supplier<TreeItem[]> level = tree::getItems;
        TreeItem item = null;
        for (String text : path) {
            // Copied into an effectively final local so that the lambdas can capture it, since
            // level is reassigned each round.
            java.util.function.Supplier<TreeItem[]> items = level;
            // Waits for an item whose text starts with the segment, since children may appear only
            // after the Expand handling; the failure message lists what was there.
            assertTrue(spinUntil(() -> Arrays.stream(items.get()).anyMatch(i -> i.getText().startsWith(text))),
                    text + " in " + Arrays.stream(items.get()).map(TreeItem::getText).collect(Collectors.toList()));
            item = Arrays.stream(items.get()).filter(i -> i.getText().startsWith(text)).findFirst().orElseThrow();
            Event expand = new Event();
            expand.item = item;
            // setExpanded sends no Expand event, so the event is sent first, letting the tree's
            // listener fill the children.
            tree.notifyListeners(SWT.Expand, expand);
            item.setExpanded(true);
            level = item::getItems;
        }
        // setSelection sends no Selection event either, so one is sent with the item, as a click
        // would.
        tree.setSelection(item);
        Event selection = new Event();
        selection.item = item;
        tree.notifyListeners(SWT.Selection, selection);
    }

    private static List<String> labels(Control root) {
        return find(root, org.eclipse.swt.widgets.Label.class).stream().map(org.eclipse.swt.widgets.Label::getText).collect(Collectors.toList());
    }

    @Test
    void theExportWizardBuildsAnExportThatWritesItsFileIsSavedAsATaskLoadedBackAndWithNoUnitRefusesToRun(@TempDir Path target) throws Exception {
        // with the focus in the Tasks tab (not in the tree, whose selection the wizard would take) the wizard asks for the source
        MainWindows.click(MainWindows.toolItem(app, BtnName.TASKS));
        MainWindows.assertTabOpens(app, "Tasks");
        selectedTab(app).setFocus();
        whenShellOpens("Export", wizard -> {
            press(wizard, "Next >");
            // Walks from the connection node down to shop.orders inside the wizard's own tree.
            selectInTree(find(wizard, Tree.class).get(0), "stand-in", "shop", "Collections", "orders");
            press(wizard, "Next >");
            choose(wizard, "JSON");
            press(wizard, "Finish");
        });
        MainWindows.click(MainWindows.toolItem(app, BtnName.EXPORT));
        MainWindows.assertTabOpens(app, "Export");
        Control export = selectedTab(app);

        whenShellOpens("Export options", options -> {
            // The output-folder field is found by its default text, the user's home directory.
            Text path = find(options, Text.class).stream().filter(t -> t.getText().equals(System.getProperty("user.home"))).findFirst().orElseThrow();
            path.setText(target.toString());
            press(options, "OK");
            // Registered only after the first OK, so a second dialog of the same title is answered
            // OK too.
            whenShellOpens("Export options", overwrite -> press(overwrite, "OK"));
        });
        click(export, "General export settings");
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(export, "Run");
        // The file is named after the namespace, database.collection.json.
        Path written = target.resolve("shop.orders.json");
        // Waits until the file holds the order's value; the failure message lists the folder's
        // files.
        assertTrue(spinUntil(() -> written.toFile().length() > 0 && readable(written).contains("\"pen\"")), Arrays.toString(target.toFile().list()));

        saveTask(app, "orders to JSON");
        app.getTabFolder().getSelectedTab().close(true);

        fromTheTasksTab(app, "orders to JSON", "Open");
        MainWindows.assertTabOpens(app, "orders to JSON");
        Control loaded = selectedTab(app);
        Tree units = find(loaded, Tree.class).get(0);
        // One unit only, the shop.orders source chosen in the wizard.
        assertEquals(1, units.getItemCount());

        // Selects the unit and notifies Selection by hand, since setSelection sends no event.
        units.setSelection(units.getItem(0));
        units.notifyListeners(SWT.Selection, new Event());
        // Answers the confirmation that Remove unit opens.
        whenShellOpens("Delete export units", confirm -> press(confirm, "OK"));
        click(loaded, "Remove unit");
        assertTrue(spinUntil(() -> units.getItemCount() == 0));
        List<String> refusal = new ArrayList<>();
        // Keeps the warning's label texts, so the assertion can read them after the dialog has
        // closed.
        whenShellOpens("Export Tab", warning -> {
            refusal.addAll(labels(warning));
            press(warning, "OK");
        });
        click(loaded, "Run");
        assertTrue(refusal.contains("- You need to configure at least one export unit."), refusal.toString());
    }

    private static void toClipboard(String text) {
        Clipboard clipboard = new Clipboard(Display.getDefault());
        clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }

    @Test
    void aJsonImportsTableFillsItsPaneAndShowsItsTwoSourcesTargets() {
        openImport(app, "JSON", "JSON Import");
        // The same document pasted twice gives the table two source rows.
        toClipboard("{\"n\": 1}");
        click(selectedTab(app), "Paste from clipboard");
        click(selectedTab(app), "Paste from clipboard");
        org.eclipse.swt.widgets.Table table = find(selectedTab(app), org.eclipse.swt.widgets.Table.class).get(0);
        assertTrue(spinUntil(() -> table.getItemCount() == 2));
        for (org.eclipse.swt.widgets.TableItem row : table.getItems()) {
            // Columns 1 and 2 of each row hold the target database and collection, those of the
            // tree's selection.
            assertEquals(List.of("shop", "orders"), List.of(row.getText(1), row.getText(2)));
        }
        // the table takes the width of its tab and the height of its rows, each column shown
        assertTrue(table.getSize().x > selectedTab(app).getSize().x / 2 && table.getClientArea().height >= 2 * table.getItemHeight(), table.getSize().toString());
        assertTrue(Arrays.stream(table.getColumns()).allMatch(column -> column.getWidth() > 20), table.getColumn(1).getWidth() + "");
    }

    @Test
    void aJsonArrayFromTheExportImportsItsDocuments() {
        openImport(app, "JSON", "JSON Import");
        // A JSON array spread over several lines: its two documents plus the one order make 3.
        toClipboard("[\n{\"item\": \"ink\"},\n{\"item\": \"cap\"}\n]\n");
        click(selectedTab(app), "Paste from clipboard");
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(selectedTab(app), "Run");
        assertTrue(spinUntil(() -> operationRows().contains("Import | DONE - Done"), 30_000), operationRows().toString());
        assertEquals(3, connection.getDatabase("shop").getCollection("orders").countDocuments());
    }

    @Test
    void aFailedImportShowsFailedInTheOperationsPane() {
        openImport(app, "JSON", "JSON Import");
        // A document cut off after its key, so the import fails.
        toClipboard("{\"item\": ");
        click(selectedTab(app), "Paste from clipboard");
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(selectedTab(app), "Run");
        assertTrue(spinUntil(() -> operationRows().stream().anyMatch(row -> row.startsWith("Import | FAILED - ")), 30_000), operationRows().toString());
    }

    @Test
    void aJsonFileThatFailsItsValidationFailsTheImportWithTheParseMessage(@TempDir Path folder) throws Exception {
        // The second line is invalid JSON; the file lies in a folder named shop as orders.json.
        Path file = Files.writeString(Files.createDirectory(folder.resolve("shop")).resolve("orders.json"), "{\"item\": \"ink\"}\n{\"item\": }\n");
        openImport(app, "JSON", "JSON Import");
        // Ticks the validation option and notifies its listeners, since setSelection alone sends
        // no event.
        Button validate = find(selectedTab(app), Button.class).stream().filter(b -> b.getText().equals("&Validate JSON before import")).findFirst().orElseThrow();
        validate.setSelection(true);
        validate.notifyListeners(SWT.Selection, new Event());
        // Add source's file chooser: once it runs, Ctrl+L, the file's path and Enter typed into it, each once the chooser has
        // taken the last, and again each second until it has closed
        Display display = Display.getDefault();
        // Held in arrays so the lambdas can change and reuse them: choosing is true while a native
        // dialog's loop runs, and type holds the routine so it can reschedule itself.
        boolean[] choosing = {false};
        Runnable[] type = {null};
        type[0] = () -> {
            if (choosing[0]) {
                // Ctrl goes down before L and comes up after it, so the chooser sees the key
                // combination.
                key(SWT.CTRL, (char) 0, SWT.KeyDown);
                key(0, 'l', SWT.KeyDown, SWT.KeyUp);
                key(SWT.CTRL, (char) 0, SWT.KeyUp);
                // The path is typed one character at a time, then Enter; a second later the
                // routine runs again, doing nothing once choosing is false.
                display.timerExec(500, () -> {
                    file.toString().chars().forEach(c -> key(0, (char) c, SWT.KeyDown, SWT.KeyUp));
                    display.timerExec(500, () -> {
                        key(SWT.CR, (char) 0, SWT.KeyDown, SWT.KeyUp);
                        display.timerExec(1000, type[0]);
                    });
                });
            }
        };
        // SWT sends PreExternalEventDispatch and PostExternalEventDispatch around a native modal
        // loop such as the file dialog's, so these listeners mark when the chooser opens and
        // closes.
        Listener opened = event -> {
            choosing[0] = true;
            display.timerExec(1000, type[0]);
        };
        Listener closed = event -> choosing[0] = false;
        display.addListener(SWT.PreExternalEventDispatch, opened);
        display.addListener(SWT.PostExternalEventDispatch, closed);
        // The chooser's modal loop runs inside this click, so the listeners are removed only after
        // it has closed.
        click(selectedTab(app), "Add source");
        display.removeListener(SWT.PreExternalEventDispatch, opened);
        display.removeListener(SWT.PostExternalEventDispatch, closed);
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(selectedTab(app), "Run");
        // 0-based position 25 is the second line's closing brace, where a value was expected: the
        // first line with its newline takes 16 characters, and {"item": adds 9 more.
        assertTrue(spinUntil(() -> operationRows().stream().anyMatch(row -> row.startsWith("Import | FAILED - Invalid JSON: JSON parse error at position 25")), 30_000),
                operationRows().toString());
    }

    @Test
    void aCsvOfTwoRowsWithNumbersComesInAsNumbers(@TempDir Path folder) throws Exception {
        // A header item,qty and two rows whose qty values, 5 and 12, must be stored as integers.
        Path csv = Files.writeString(folder.resolve("orders.csv"), "item,qty\nink,5\ncap,12\n");
        // Emptied first, so a count of 2 means only the CSV's rows.
        connection.getDatabase("shop").getCollection("orders").drop();
        openImport(app, "CSV", "CSV Import");
        Button file = find(selectedTab(app), Button.class).stream().filter(b -> b.getText().startsWith("File")).findFirst().orElseThrow();
        file.setSelection(true);
        file.notifyListeners(SWT.Selection, new Event());
        // Once File is chosen, the path field is the first enabled Text.
        Text path = find(selectedTab(app), Text.class).stream().filter(Text::isEnabled).findFirst().orElseThrow();
        path.setText(csv.toString());
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(selectedTab(app), "Run");
        assertTrue(spinUntil(() -> connection.getDatabase("shop").getCollection("orders").countDocuments() == 2, 30_000));
        // List.of(5, 12) holds Integers, so string values would not match.
        assertEquals(List.of(5, 12), connection.getDatabase("shop").getCollection("orders").find().map(d -> d.get("qty")).into(new ArrayList<>()));
    }

    @Test
    void aCsvExportOfDocumentsWithDifferentFieldsHasAllTheirColumns(@TempDir Path target) throws Exception {
        // One order now has only item, the other item and qty.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "ink").append("qty", 3));
        exportTheSelection("CSV", target);
        assertTrue(spinUntil(() -> operationRows().contains("Export | DONE - Done"), 30_000), operationRows().toString());
        List<String> lines = Files.readAllLines(target.resolve("shop.orders.csv"));
        // Strips the 24 hex characters of each ObjectId before comparing; pen has no qty, hence
        // its empty last field.
        assertEquals(List.of("_id,item,qty", ",pen,", ",ink,3"), lines.stream().map(l -> l.replaceFirst("^[0-9a-f]{24}", "")).collect(Collectors.toList()));
    }

    @Test
    void aSavedTaskWhoseTabWasClosedWithItsXOpensAgainFromTheTasksTab() throws Exception {
        openImport(app, "JSON", "JSON Import");
        toClipboard("{\"n\": 1}");
        click(selectedTab(app), "Paste from clipboard");
        saveTask(app, "json orders");
        // the tab's X: pressed and released on its close button
        TabContainer tab = app.getTabFolder().getSelectedTab();
        // closeRect is a private field of CTabItem, read by reflection to aim at the centre of the
        // tab's X.
        java.lang.reflect.Field closeRect = org.eclipse.swt.custom.CTabItem.class.getDeclaredField("closeRect");
        closeRect.setAccessible(true);
        org.eclipse.swt.graphics.Rectangle x = (org.eclipse.swt.graphics.Rectangle) closeRect.get(tab);
        // Move, down and up with button 1 at that point, sent to the tab folder as a pointer
        // would.
        for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
            Event mouse = new Event();
            mouse.button = 1;
            mouse.x = x.x + x.width / 2;
            mouse.y = x.y + x.height / 2;
            app.getTabFolder().notifyListeners(type, mouse);
        }
        // The tab disposes itself in response to the release.
        assertTrue(spinUntil(tab::isDisposed));

        fromTheTasksTab(app, "json orders", "Open");
        MainWindows.assertTabOpens(app, "json orders");
    }

    @Test
    void aCollectionImportsSourceChosenInItsPickerAddsNoSecondNodeOfItsConnection() {
        openImport(app, "Collection", "Collection Import");
        // The Collection Import's source link opens the Connection Manager, whose saved entry is
        // picked by the connection's id; the setup saved the connection to ConnectionStore so that
        // it is listed there.
        whenShellOpens("Connection Manager", manager -> {
            org.eclipse.swt.widgets.Table t = find(manager, org.eclipse.swt.widgets.Table.class).get(0);
            t.setSelection(Arrays.stream(t.getItems()).filter(i -> ((t3.utils.connman.ConnectionEntry) i.getData()).getId().equals(connection.getId())).findFirst().orElseThrow());
            t.notifyListeners(SWT.Selection, new Event());
            press(manager, "Connect");
            whenShellOpens("Select the source collection", picker -> {
                org.eclipse.swt.widgets.Combo db = find(picker, org.eclipse.swt.widgets.Combo.class).get(0);
                // Selecting the database and notifying Selection fills the second combo, into
                // which the collection name is typed.
                db.select(db.indexOf("shop"));
                db.notifyListeners(SWT.Selection, new Event());
                find(picker, org.eclipse.swt.widgets.Combo.class).get(1).setText("orders");
                press(picker, "OK");
            });
        });
        org.eclipse.swt.widgets.Link link = find(selectedTab(app), org.eclipse.swt.widgets.Link.class).stream().filter(l -> l.getText().contains("source")).findFirst().orElseThrow();
        // The handlers above are already registered when this opens the manager.
        link.notifyListeners(SWT.Selection, new Event());
        assertTrue(spinUntil(() -> find(selectedTab(app), org.eclipse.swt.widgets.Link.class).stream().anyMatch(l -> l.getText().contains("shop > orders")), 10_000));
        // Still one connection node in the tree after connecting from the picker.
        assertEquals(1, app.getView().getTree().getItemCount());
    }

    @Test
    void aBsonArchiveImportWithoutMongorestoreSaysSoBesideItsGreyedRun() {
        // clearProperty returns the former value, restored afterwards for later tests; null means
        // there was none to restore.
        String tools = System.clearProperty("t3.mongo.tools");
        try {
            openImport(app, "BSON archive", "BSON Archive Import");
            assertTrue(labels(selectedTab(app)).stream().anyMatch(text -> text.contains("No 'mongorestore' executable present")), labels(selectedTab(app)).toString());
        } finally {
            if (tools != null) {
                System.setProperty("t3.mongo.tools", tools);
            }
        }
    }

    @Test
    void documentStopEndsARunningExportBeforeItWritesAllItsFiles(@TempDir Path target) throws Exception {
        // Four collections, a to d, of 100,000 documents each in the big database.
        for (String name : List.of("a", "b", "c", "d")) {
            connection.getDatabase("big").getCollection(name).insertMany(IntStream.range(0, 100_000)
                    .mapToObj(i -> new Document("n", i).append("item", "pen " + i)).collect(Collectors.toList()));
        }
        app.getView().refreshConnection(connection.getId());
        MainWindows.select(app, "big");
        exportTheSelection("JSON", target);
        // a file of each collection in the database's folder, 5 lines a document; Stop once they are being written
        File folder = target.resolve("big.json").toFile();
        // Waits until some file has bytes and the export shows RUNNING, so Stop lands mid-write.
        assertTrue(spinUntil(() -> folder.list() != null && Arrays.stream(folder.listFiles()).mapToLong(File::length).sum() > 0 && operationRows().contains("Export | RUNNING - Exporting 1 unit"), 30_000),
                operationRows().toString());

        MainWindows.choose(app, "D&ocument", "Stop");
        assertTrue(spinUntil(() -> operationRows().stream().anyMatch(row -> row.startsWith("Export | CANCELLED")), 10_000), operationRows().toString());
        spinUntil(() -> false, 500); // the stopped writers close their files
        // The total is measured, then again after another second: equal sizes mean that no writer
        // is still running.
        long size = Arrays.stream(folder.listFiles()).mapToLong(File::length).sum();
        spinUntil(() -> false, 1000);
        assertEquals(size, Arrays.stream(folder.listFiles()).mapToLong(File::length).sum(), "no file grows on");
        long lines = 0;
        for (File file : folder.listFiles()) {
            lines += Files.readAllLines(file.toPath()).size();
        }
        // A complete export would be 4 collections × 100,000 documents × 5 lines = 2,000,000
        // lines, so fewer shows that the stop cut it short.
        assertTrue(lines < 4 * 500_000, lines + " lines");

        // the stopped export runs again at once, to its end
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        // The export tab is still selected, so its Run starts the same export again.
        click(selectedTab(app), "Run");
        assertTrue(spinUntil(() -> operationRows().contains("Export | DONE - Done"), 60_000), operationRows().toString());
        lines = 0;
        for (File file : folder.listFiles()) {
            lines += Files.readAllLines(file.toPath()).size();
        }
        // Exactly the complete 2,000,000 lines, so the partial files were not added to.
        assertEquals(4 * 500_000, lines);
    }

    /** Exports what the tree has selected in the kind, through the tool bar's Export and its wizard, into target: the export tab's Run. */
    private void exportTheSelection(String kind, Path target) {
        // The wizard asks no source here; it takes the tree's selection.
        whenShellOpens("Export", wizard -> {
            choose(wizard, kind);
            press(wizard, "Finish");
        });
        MainWindows.click(MainWindows.toolItem(app, BtnName.EXPORT));
        MainWindows.assertTabOpens(app, "Export");
        Control export = selectedTab(app);
        whenShellOpens("Export options", options -> {
            // The output-folder field is found by its default text, the user's home directory.
            find(options, Text.class).stream().filter(t -> t.getText().equals(System.getProperty("user.home"))).findFirst().orElseThrow().setText(target.toString());
            press(options, "OK");
            // Registered only after the first OK, so a second dialog of the same title is answered
            // OK too.
            whenShellOpens("Export options", overwrite -> press(overwrite, "OK"));
        });
        click(export, "General export settings");
        whenShellOpens("Run task", confirm -> press(confirm, "Yes"));
        click(export, "Run");
    }

    /** Posts the key's events to the display, as the keyboard does. */
    private static void key(int keyCode, char character, int... types) {
        for (int type : types) {
            Event event = new Event();
            event.type = type;
            event.keyCode = keyCode;
            event.character = character;
            // Display.post puts the event into the system's input queue, so it reaches whichever
            // window has focus, a native dialog included.
            Display.getDefault().post(event);
        }
    }

    /**
     * Returns the exception's text instead of throwing, so it can be called inside the spinUntil
     * lambda, which cannot throw checked exceptions.
     */
    private static String readable(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
