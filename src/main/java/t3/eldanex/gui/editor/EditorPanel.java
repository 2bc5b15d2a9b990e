/*
 * Runs a script in a shell session picked from the connection's settings and shows what came back
 * as plain text. create picks the mongosh or legacy shell session, builds the panel and sets its
 * starting script. The main window then starts the session through getShellSession, whose start
 * callback enables the Run button. run reads the editor on the UI thread, executes and parses on a
 * background thread, and posts the gathered text back to the output. The file path, file-backed
 * and dirty flags serve the ScriptControl load and save calls, and disposing the panel stops the
 * session.
 */
package t3.eldanex.gui.editor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.tool.ShellStatusFactory;
import t3.utils.BackgroundThread;
import t3.utils.ItemType;
import t3.utils.KeyPart;
import t3.utils.ScriptControl;
import t3.utils.connman.Connection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.editor.ScriptLanguage;
import t3.utils.editor.script.ScriptEditor;
import t3.utils.exec.result.CollectionResult;
import t3.utils.exec.result.RawTextResult;
import t3.utils.exec.result.ResultParser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.panels.PanelCreationException;
import t3.utils.settings.AppSettings;
import t3.utils.shell.MongoShell;
import t3.utils.shell.MongoshShell;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellSessionBase;
import t3.utils.shell.ShellSettings;
import t3.utils.state.StateHolder;
import t3.utils.swt.UiUtils;
import t3.utils.ui.PanelCreationListener;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The IntelliShell editor: a script, run in a session of the connection's shell (mongosh or the legacy mongo shell),
 * and the results the shell gave, as ResultParser splits them: the shell's text, then the documents found in it.
 */
public class EditorPanel extends TabItemBase implements ScriptControl {

    /**
     * The item type for saved scripts, with a JavaScript filter and an all-files filter for the
     * file dialogs.
     */
    private static final ItemType SCRIPT = new ItemType("Script", new KeyPart("JavaScript", "*.js"),
            new KeyPart("All files", "*.*"));

    /**
     * The session chosen in create; run, refreshActions, ShellSession and the dispose listener all
     * work on this one instance.
     */
    private final ShellSessionBase session;
    /**
     * The one handle through which callers start the session and load scripts, so they never touch
     * the session object directly.
     */
    private final ShellSession shellSession = new ShellSession();
    private final Button run;
    final ScriptEditor editor;
    final Text output;
    private String filePath;
    /**
     * Kept for ScriptControl: editing sets dirty, loadFile sets the path and file-backed flag and
     * clears dirty, and create clears dirty after setting the starting text.
     */
    private boolean fileBacked;
    private boolean dirty;
    private String tabTitle;

    /**
     * @param collectionName the collection the script starts on, or null
     * @param snippetSupplier the script to start with, or null
     */
    public static EditorPanel create(final TabArea parent, final Connection connection, final String databaseName,
            final String collectionName, final Supplier<String> snippetSupplier,
            final PanelCreationListener panelCreationListener) throws PanelCreationException {
        final ShellSessionBase session;
        try {
            final ShellSettings settings = connection.getConnectionEntry().getShellSettings();
            // the preferences' shell: a "mongosh" executable, else the legacy "mongo" shell (bundled, on the PATH or chosen)
            if (Path.of(settings.getExecutablePath()).getFileName().toString().startsWith("mongosh")) {
                // Each session gets its own counter, and the bound method reference yields 1, 2, 3
                // on successive calls.
                session = new MongoshShell(connection, databaseName, () -> { },
                        new ShellStatusFactory(settings.getExecutablePath(), settings.getVersionString()),
                        new AtomicInteger()::incrementAndGet);
            } else {
                session = new MongoShell(connection, databaseName, () -> { },
                        app.tool.MongoShell.fromSettings(connection.getConnectionEntry()), new AtomicInteger()::incrementAndGet);
            }
        } catch (Exception e) {
            // Any failure while reading the settings or building the session, such as a null
            // executable path reaching Path.of, becomes a PanelCreationException, and no panel is
            // built.
            throw new PanelCreationException("The shell cannot be started: " + e.getMessage(), e);
        }
        final EditorPanel panel = new EditorPanel(parent, connection, databaseName, session);
        // A snippet wins over the collection; with only a collection "orders" the editor starts
        // with db.getCollection('orders').find({}).
        if (snippetSupplier != null) {
            panel.editor.setText(snippetSupplier.get());
        } else if (collectionName != null) {
            panel.editor.setText("db.getCollection('" + collectionName + "').find({})");
        }
        // Setting the starting text may fire the modify listener, which marks the panel dirty, so
        // the flag is reset and a new tab starts unmodified.
        panel.setDirty(false);
        if (panelCreationListener != null) {
            panelCreationListener.onPanelCreated(panel);
        }
        return panel;
    }

    private EditorPanel(final Composite parent, final Connection connection, final String databaseName,
            final ShellSessionBase session) {
        super(parent, SWT.NONE, connection, databaseName);
        this.session = session;
        setLayout(new GridLayout());
        run = new Button(this, SWT.PUSH);
        run.setText("Run");
        // The button's only action is run, and it stays disabled while refreshActions finds the
        // session stopped.
        run.addListener(SWT.Selection, e -> run());
        final SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        editor = new ScriptEditor(sash, SWT.BORDER, ScriptLanguage.JAVA_JSON, 10);
        // Every edit marks the panel dirty; nothing in this class clears the flag after a save.
        editor.addModifyListener(e -> setDirty(true));
        output = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        // Ties the shell's lifetime to the panel, so closing the tab stops the session.
        addDisposeListener(e -> session.stop());
    }

    /** The shell session behind the panel, as the main window starts it and loads scripts into it. */
    public ShellSession getShellSession() {
        return shellSession;
    }

    public EditorState getEditorState() {
        return new EditorState();
    }

    public TabArea getTabFolder() {
        return (TabArea) getParent();
    }

    public void setTabTitle(final String title) {
        this.tabTitle = title;
    }

    /** Brings the panel's actions in step with its session: a script runs only while the shell does. */
    public void refreshActions() {
        // An SWT button starts out enabled, so Run stays usable until this first runs;
        // ShellSession.start calls it once the session has started.
        run.setEnabled(session.isRunning());
    }

    /** Brings the tab to the front and focuses it. */
    public void activate() {
        getTabFolder().showTab(this);
        editor.setFocus();
    }

    /** Runs the script in the session in the background and shows what the shell gave. */
    void run() {
        // The editor and connection are read here on the UI thread, because the background thread
        // cannot touch SWT widgets.
        final String script = editor.getText();
        final Connection connection = getConnection();
        // The old output is cleared at once, before the background work begins.
        output.setText("");
        new BackgroundThread(() -> {
            // Only the background thread touches this builder until the finished text is handed to
            // the UI thread below.
            final StringBuilder text = new StringBuilder();
            try {
                final ShellCommand command = new ShellCommand(script, 0, false, true, false);
                final ShellOutput result = session.execute(command);
                final List<?> results = ResultParser.parse(false, command, result, connection, 1000,
                        (title, message) -> text.append(title).append(": ").append(message).append('\n'));
                for (final Object each : results) {
                    // Only collection and raw-text results are shown; any other kind the parser
                    // returns is skipped.
                    if (each instanceof CollectionResult) {
                        text.append(json((CollectionResult) each)).append('\n');
                    } else if (each instanceof RawTextResult) {
                        text.append(((RawTextResult) each).getShellOutput().getText()).append('\n');
                    }
                }
            } catch (RuntimeException e) {
                // A runtime failure adds its message after whatever text was gathered so far;
                // checked exceptions are not caught here.
                text.append(e.getMessage());
            }
            // The text goes to the output on the UI thread through the panel's display.
            UiUtils.asyncExec(this, () -> output.setText(text.toString()));
        }, "IntelliShell").start();
    }

    private static String json(final CollectionResult result) {
        final StringBuilder text = new StringBuilder();
        for (final Object document : result.getDocuments()) {
            // Each document is converted and written as JSON with the format options current at
            // that moment, one per line.
            text.append(DocumentConverter.convert((DocumentRecord) document)
                    .toJson(AppSettings.getInstance().getFormatOptions())).append('\n');
        }
        return text.toString();
    }

    @Override
    public ItemType getItemType() {
        return SCRIPT;
    }

    @Override
    public void loadFile(final String path) throws Exception {
        // The file is read on the calling thread; only the widget updates below run on the UI
        // thread.
        final String text = Files.readString(Path.of(path), StandardCharsets.UTF_8);
        // syncExec cannot throw the runnable's exception to this thread, so it is captured here
        // and rethrown once syncExec returns.
        final AtomicReference<RuntimeException> error = new AtomicReference<>();
        getDisplay().syncExec(() -> {
            try {
                editor.setText(text);
                setFilePath(path);
                setFileBacked(true);
                // Cleared last, after setText has fired the modify listener that would mark the
                // freshly loaded script dirty.
                setDirty(false);
            } catch (RuntimeException e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
    }

    @Override
    public String serialize() {
        final String text = editor.getText();
        // An empty editor serializes to null rather than an empty string.
        return text.isEmpty() ? null : text;
    }

    @Override
    public boolean writeToFile(final String path, final String content) throws Exception {
        // Writes the given content, not the editor's text, as UTF-8; any I/O failure propagates,
        // otherwise the result is true.
        Files.writeString(Path.of(path), content, StandardCharsets.UTF_8);
        return true;
    }

    @Override
    public boolean canSave() {
        return true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(final String path) {
        this.filePath = path;
    }

    @Override
    public boolean isFileBacked() {
        return fileBacked;
    }

    @Override
    public void setFileBacked(final boolean fileBacked) {
        this.fileBacked = fileBacked;
    }

    @Override
    public void showError(final String message, final Exception error) {
        MessageDialogs.showError(getShell(), message, error);
    }

    @Override
    public StateHolder getState() {
        // The panel keeps no state holder, so there is nothing to restore for it.
        return null;
    }

    /** Whether the panel stands in a tab of the main window's tab area. */
    public class EditorState {

        public boolean isTabbed() {
            // True only while the panel's direct parent is the tab area; any other parent counts
            // as untabbed.
            return getParent() instanceof TabArea;
        }
    }

    /** The panel's shell session: started by the main window, which may load a script into the editor. */
    public class ShellSession {

        public void start(final Runnable onStarted, final Consumer<Exception> onTerminated) {
            session.start(() -> {
                // Run is enabled on the UI thread before the caller's own callback runs;
                // termination goes straight to the caller's consumer.
                UiUtils.asyncExec(EditorPanel.this, EditorPanel.this::refreshActions);
                onStarted.run();
            }, onTerminated);
        }

        /** Puts the script into the editor, in place of its text or after it. */
        public void loadScript(final String script, final boolean replace) {
            // With replace false the script is appended on a new line, so "a" plus "b" gives
            // "a\nb"; the editor's text is read on the UI thread at that time.
            UiUtils.asyncExec(EditorPanel.this, () -> editor.setText(replace ? script : editor.getText() + "\n" + script));
        }
    }
}
