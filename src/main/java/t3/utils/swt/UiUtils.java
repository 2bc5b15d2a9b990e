package t3.utils.swt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.theming.Theme;
import t3.utils.prefs.PreferenceNode;
import t3.utils.settings.AppSettings;
import t3.utils.ui.DisplayState;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/** Static helpers for SWT widgets: UI-thread runs, disposal checks, scaling, file choosers, borders, tabs. */
public final class UiUtils {

    private UiUtils() {
    }

    // ---- disposal

    /** True for null, a disposed widget, or a viewer whose control is gone. */
    public static boolean isDisposed(final Object widget) {
        // Null counts as disposed, so callers can guard with a single check.
        if (widget == null) {
            return true;
        }
        if (widget instanceof Widget) {
            return ((Widget) widget).isDisposed();
        }
        // A viewer counts as disposed once its control is, or when it has no control.
        if (widget instanceof Viewer) {
            return isDisposed(((Viewer) widget).getControl());
        }
        // Other objects cannot be disposed, so they count as alive.
        return false;
    }

    public static boolean isNullOrDisposed(final Object widget) {
        return isDisposed(widget);
    }

    public static boolean isAlive(final Object widget) {
        return !isDisposed(widget);
    }

    public static void setEnabled(final Widget widget, final boolean enabled) {
        if (isDisposed(widget)) {
            return;
        }
        // Kinds other than Control, ToolItem and MenuItem are left unchanged.
        if (widget instanceof Control) {
            ((Control) widget).setEnabled(enabled);
        } else if (widget instanceof ToolItem) {
            ((ToolItem) widget).setEnabled(enabled);
        } else if (widget instanceof MenuItem) {
            ((MenuItem) widget).setEnabled(enabled);
        }
    }

    /** Enables or disables a control and everything inside it. */
    public static void setEnabledDeep(final Control control, final boolean enabled) {
        if (isDisposed(control)) {
            return;
        }
        // Each descendant is set explicitly, so enabling also turns on children that were disabled
        // individually.
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    // ---- running on the UI thread

    public static Display getDisplay() {
        // getCurrent is non-null only on a UI thread; other threads fall back to the default
        // display.
        final Display current = Display.getCurrent();
        return current != null ? current : Display.getDefault();
    }

    /** Queues the action on the UI thread. */
    public static void asyncExec(final Runnable action) {
        getDisplay().asyncExec(action);
    }

    /** Queues the action on the UI thread; it is dropped if the owner is disposed by then. */
    public static void asyncExec(final Object owner, final Runnable action) {
        asyncExec(() -> {
            // Checked when the queued action runs, not when it is queued, because the owner may be
            // disposed in between.
            if (!isDisposed(owner)) {
                action.run();
            }
        });
    }

    public static void asyncExecIfAlive(final Object owner, final Runnable action) {
        asyncExec(owner, action);
    }

    public static void runAsync(final Runnable action) {
        asyncExec(action);
    }

    public static void runAsync(final Object owner, final Runnable action) {
        asyncExec(owner, action);
    }

    public static void runLater(final Runnable action) {
        asyncExec(action);
    }

    public static void runOnUi(final Runnable action) {
        asyncExec(action);
    }

    public static void runInUi(final Runnable action) {
        asyncExec(action);
    }

    public static void runUi(final Runnable action) {
        asyncExec(action);
    }

    public static void runOnUiThread(final Runnable action) {
        asyncExec(action);
    }

    public static void runInUiThread(final Runnable action) {
        asyncExec(action);
    }

    public static void runInUiThread(final Object owner, final Runnable action) {
        asyncExec(owner, action);
    }

    public static void runOnDisplay(final Display display, final Runnable action) {
        // asyncExec on a disposed display throws, so the action is dropped instead.
        if (!display.isDisposed()) {
            display.asyncExec(action);
        }
    }

    /** Runs the action at once on the UI thread, or queues it from another thread; never on a disposed owner. */
    public static void runIfAlive(final Object owner, final Runnable action) {
        // A current display means this is the UI thread, so the action runs before this method
        // returns.
        if (Display.getCurrent() != null) {
            if (!isDisposed(owner)) {
                action.run();
            }
        } else {
            asyncExec(owner, action);
        }
    }

    public static void runIfNotDisposed(final Object owner, final Runnable action) {
        runIfAlive(owner, action);
    }

    public static void execute(final Object owner, final Runnable action) {
        runIfAlive(owner, action);
    }

    /** Queues the action unless one is already queued under the same flag. */
    public static void runAsyncGuarded(final AtomicBoolean pending, final Runnable action) {
        // Only the call that switches the flag from false to true queues anything; later calls are
        // merged into that one run.
        if (pending.compareAndSet(false, true)) {
            asyncExec(() -> {
                // Cleared before the action runs, so a request made during or after the run queues
                // a new one.
                pending.set(false);
                action.run();
            });
        }
    }

    /** Runs the action while holding the monitor of the lock object. */
    public static void runLocked(final Object lock, final Runnable action) {
        synchronized (lock) {
            action.run();
        }
    }

    /** Runs the action on the UI thread under a busy cursor; from another thread it is queued there. */
    public static void runWithBusyIndicator(final Shell shell, final Runnable action) {
        // Without a shell, the display is the owner checked for disposal.
        runIfAlive(shell == null ? getDisplay() : shell,
                () -> BusyIndicator.showWhile(shell == null ? getDisplay() : shell.getDisplay(), action));
    }

    // ---- scaling

    /** Scales a size in 96-dpi pixels up to a denser screen (never down: 72-dpi Macs count in points). */
    public static int scale(final int pixels) {
        return scaleX(pixels);
    }

    public static int scaleX(final int pixels) {
        // For example, 16 pixels at 144 dpi become 16 * 144 / 96 = 24. Below 96 dpi the result
        // stays 16. Integer division truncates, so 10 at 120 dpi gives 12.
        return pixels * Math.max(96, getDisplay().getDPI().x) / 96;
    }

    public static int scaleY(final int pixels) {
        return pixels * Math.max(96, getDisplay().getDPI().y) / 96;
    }

    public static int scaleWidth(final int pixels) {
        return scaleX(pixels);
    }

    public static int scaleHeight(final int pixels) {
        return scaleY(pixels);
    }

    /** Horizontal dialog spacing in pixels, times the factor. */
    public static int dialogSpacing(final int factor) {
        return scaleX(factor);
    }

    // ---- layout and look

    /** A full-width horizontal line. */
    public static Label addSeparator(final Composite parent) {
        final Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans every column only under a GridLayout. Under other layouts the separator gets no
        // layout data.
        if (parent.getLayout() instanceof GridLayout) {
            line.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false)
                    .span(((GridLayout) parent.getLayout()).numColumns, 1).create());
        }
        return line;
    }

    /** An empty cell. */
    public static Label addSpacer(final Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    /** A blank tool item of the given width (scaled to the screen when asked). */
    public static ToolItem addSpacer(final ToolBar toolBar, final int width, final boolean scaled) {
        final ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        item.setWidth(scaled ? scaleX(width) : width);
        return item;
    }

    public static Composite createGridComposite(final Composite parent, final int columns) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // fillDefaults gives the composite no margins, so its children line up with its
        // neighbours.
        composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(columns).create());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        return composite;
    }

    public static Button createCheckbox(final Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    /** Lays out the composite and its parent again after children came or went. */
    public static void refreshLayout(final Composite composite) {
        if (isDisposed(composite)) {
            return;
        }
        // The first true marks the children as changed; the second lays out every level below.
        composite.layout(true, true);
        if (composite.getParent() != null) {
            // The parent is laid out too, because the composite's own size may have changed.
            composite.getParent().layout(true, true);
        }
    }

    /** Gives the control and everything in it the current theme's colours. */
    public static void applyTheme(final Control control) {
        applyTheme(control, Theme.current());
    }

    /** Gives the control and everything in it the theme's colours; the light theme keeps the system's. */
    public static void applyTheme(final Control control, final Theme theme) {
        // The theme argument is not used to pick the colours.
        final Color background = Theme.getColor("primary-background");
        final Color text = Theme.getColor("text");
        // With no background colour nothing changes, so the system colours stay.
        if (isDisposed(control) || background == null) {
            return;
        }
        control.setBackground(background);
        // A null text colour gives SWT's default foreground.
        control.setForeground(text);
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                applyTheme(child, theme);
            }
        }
    }

    public static void applyDefaults(final Composite composite) {
        applyTheme(composite);
    }

    public static void initComposite(final Composite composite) {
        applyTheme(composite);
    }

    public static void preparePage(final Composite composite) {
        applyTheme(composite);
    }

    /** Draws a one-pixel frame just inside the control. */
    public static void drawBorder(final GC gc, final Control control, final Color color) {
        drawBorder(gc, control, color, true, true, true, true);
    }

    public static void paintBorder(final GC gc, final Control control, final Color color) {
        drawBorder(gc, control, color);
    }

    public static void drawBorderSides(final GC gc, final Control control, final Color color, final boolean top,
            final boolean right, final boolean bottom, final boolean left) {
        drawBorder(gc, control, color, top, right, bottom, left);
    }

    /** Draws the chosen sides of a one-pixel frame just inside the control. */
    public static void drawBorder(final GC gc, final Control control, final Color color, final boolean top,
            final boolean right, final boolean bottom, final boolean left) {
        final Point size = control.getSize();
        // The last pixel row and column lie at size minus 1. For example, a 100 x 20 control gets
        // lines ending at x 99 and y 19.
        final int x2 = size.x - 1;
        final int y2 = size.y - 1;
        gc.setForeground(color);
        if (top) {
            gc.drawLine(0, 0, x2, 0);
        }
        if (right) {
            gc.drawLine(x2, 0, x2, y2);
        }
        if (bottom) {
            gc.drawLine(0, y2, x2, y2);
        }
        if (left) {
            gc.drawLine(0, 0, 0, y2);
        }
    }

    public static Monitor getMonitor(final Shell shell) {
        final Rectangle bounds = shell.getBounds();
        // The window belongs to the monitor under its centre point.
        final Point centre = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        for (final Monitor monitor : shell.getDisplay().getMonitors()) {
            if (monitor.getBounds().contains(centre)) {
                return monitor;
            }
        }
        // The primary monitor is the answer when the centre lies on no monitor.
        return shell.getDisplay().getPrimaryMonitor();
    }

    /** Tells windows apart in saved settings: the main window, or a window popped out of it. */
    public static String getShellKey(final Shell shell) {
        // Only two keys exist, so all popped-out windows share one saved setting.
        return shell.getParent() == null ? "main" : "window";
    }

    /** Puts the window where it was last time and saves its place whenever it moves or closes. */
    public static void trackBounds(final Shell shell, final String prefix) {
        final PreferenceNode prefs = AppSettings.getInstance().getPreferences();
        // The prefix is joined with no separator. For example, "editor." gives keys like
        // "editor.main.bounds".
        final String key = prefix + getShellKey(shell);
        final int[] saved = getInts(prefs, key + ".bounds");
        // Exactly four values with a positive width and height are needed; anything else keeps the
        // default place.
        if (saved.length == 4 && saved[2] > 0 && saved[3] > 0) {
            shell.setBounds(saved[0], saved[1], saved[2], saved[3]);
        }
        // Set after the bounds, so that leaving the maximized state returns to the saved place.
        shell.setMaximized(Boolean.parseBoolean(prefs.get(key + ".maximized", "false")));
        final Listener save = e -> {
            // Bounds are saved only in the normal state, so the normal size is not overwritten by
            // the maximized or minimized one.
            if (!shell.getMaximized() && !shell.getMinimized()) {
                final Rectangle b = shell.getBounds();
                prefs.putInts(key + ".bounds", new int[] {b.x, b.y, b.width, b.height});
            }
            prefs.putBoolean(key + ".maximized", shell.getMaximized());
        };
        shell.addListener(SWT.Move, save);
        shell.addListener(SWT.Resize, save);
        shell.addListener(SWT.Close, save);
    }

    /** Restores the split's saved shares for this window; the saver runs whenever the user drags a divider. */
    public static void bindSashWeights(final Shell shell, final String settingName, final SashForm sash,
            final Listener saver) {
        final int[] saved = getInts(AppSettings.getInstance().getPreferences(), settingName + getShellKey(shell));
        // Saved shares are used only when their count matches the current number of parts.
        if (saved.length > 0 && saved.length == sash.getWeights().length) {
            sash.setWeights(saved);
        }
        for (final Control child : sash.getChildren()) {
            if (child instanceof Sash) {
                // Only the dividers are listened to, so drags are saved and window resizes are
                // not.
                child.addListener(SWT.Selection, saver);
            }
        }
    }

    private static int[] getInts(final PreferenceNode prefs, final String key) {
        final String value = prefs.get(key, "");
        try {
            // For example, "10,20,300,200" becomes [10, 20, 300, 200]. Any value that fails to
            // parse, including one with a space, gives an empty array.
            return value.isEmpty() ? new int[0] : Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
        } catch (final NumberFormatException e) {
            return new int[0];
        }
    }

    /** F5 in the control runs the action. */
    public static void setRefreshAction(final Control control, final Runnable action) {
        control.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.F5) {
                action.run();
            }
        });
    }

    /** Shows the tab and asks its content whether it may close (it may prompt about unsaved work). */
    public static boolean confirmClose(final TabContainer tab) {
        final TabItemBase content = tab.getContent();
        if (content == null) {
            return true;
        }
        // Shown first, so the user sees the tab if its content asks about unsaved work.
        reveal(content);
        return content.confirmClose(false);
    }

    public static void bringToFront(final Control control) {
        if (isDisposed(control)) {
            return;
        }
        final Shell shell = control.getShell();
        // Restored first, because a minimized window would stay hidden after forceActive.
        shell.setMinimized(false);
        shell.forceActive();
    }

    // ---- links and help

    /** Opens the address of a clicked link in the user's browser. */
    public static void enableLinks(final Link link) {
        // e.text is the href of the clicked anchor, or the anchor's text when it has no href.
        link.addListener(SWT.Selection, e -> Program.launch(e.text));
    }

    public static void openLinksInBrowser(final Link link) {
        enableLinks(link);
    }

    public static void attachLinkHandler(final Link link) {
        enableLinks(link);
    }

    public static void styleAsLink(final Link link) {
        enableLinks(link);
    }

    /** Shows the label's text in bold. */
    public static void decorateLabel(final Label label) {
        // The font is owned by the JFace registry, so callers must not dispose it.
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    }

    /** A small help label showing the text as its tooltip. */
    public static Label createHelpIcon(final Composite parent, final String text) {
        final Label help = new Label(parent, SWT.NONE);
        help.setText("?");
        help.setToolTipText(text);
        return help;
    }

    public static Label addHelp(final Composite parent, final String text) {
        return createHelpIcon(parent, text);
    }

    /** A help label whose tooltip wraps at the given width in characters. */
    public static Label addHelp(final Composite parent, final String text, final int width) {
        return createHelpIcon(parent, wrap(text, width));
    }

    public static void setHelpText(final Composite parent, final String text) {
        createHelpIcon(parent, text);
    }

    private static String wrap(final String text, final int width) {
        final StringBuilder out = new StringBuilder();
        int column = 0;
        for (final String word : text.split(" ")) {
            // A word that would pass the width starts a new line. A word longer than the width
            // stays whole on its own line.
            if (column > 0 && column + word.length() > width) {
                out.append('\n');
                column = 0;
            } else if (column > 0) {
                out.append(' ');
                column++;
            }
            out.append(word);
            final int newline = word.lastIndexOf('\n');
            // A word containing a newline restarts the count after that newline. For example, at
            // width 10, "aaa bbb cccc dd" becomes "aaa bbb\ncccc dd".
            column = newline < 0 ? column + word.length() : word.length() - newline - 1;
        }
        return out.toString();
    }

    /** Shows a document as indented JSON in a window of its own. */
    public static Shell openDocument(final Shell parent, final Document document) {
        final Shell window = new Shell(parent, SWT.SHELL_TRIM);
        window.setText("Document");
        window.setLayout(GridLayoutBuilder.fillDefaults().create());
        final Text text = new Text(window, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // The hint sets the size pack() gives the window, scaled to the screen.
        text.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(scaleX(600), scaleY(400)).create());
        text.setFont(JFaceResources.getTextFont());
        text.setText(document.toJson(JsonWriterSettings.builder().indent(true).build()));
        window.pack();
        window.open();
        return window;
    }

    // ---- file choosers

    /** One file to open, or null on cancel. */
    public static File chooseFile(final Shell shell, final String title, final Optional<String[]> extensions,
            final Optional<String[]> names, final Optional<String> path) {
        final FileDialog dialog = fileDialog(shell, SWT.OPEN, title, extensions, names, path);
        final String chosen = dialog.open();
        return chosen == null ? null : new File(chosen);
    }

    public static File openFileDialog(final Shell shell, final String title, final Optional<String[]> extensions,
            final Optional<String[]> names, final Optional<String> path) {
        return chooseFile(shell, title, extensions, names, path);
    }

    /** Several files to open; empty on cancel. */
    public static List<File> openFileDialog(final Shell shell, final String title, final String[] extensions,
            final String[] names, final Optional<String> path) {
        final FileDialog dialog =
                fileDialog(shell, SWT.OPEN | SWT.MULTI, title, Optional.of(extensions), Optional.of(names), path);
        final List<File> files = new ArrayList<>();
        // A null result means cancel, which gives an empty list.
        if (dialog.open() != null) {
            for (final String name : dialog.getFileNames()) {
                // getFileNames returns bare names, so each one is joined with the chosen folder.
                files.add(new File(dialog.getFilterPath(), name));
            }
        }
        return files;
    }

    public static List<File> showOpenDialog(final Shell shell, final String title, final String[] extensions,
            final String[] names, final Optional<String> path) {
        return openFileDialog(shell, title, extensions, names, path);
    }

    /** A file to save to, or null on cancel. */
    public static String showSaveDialog(final Shell shell, final String title, final boolean confirmOverwrite,
            final String[] extensions, final Optional<String[]> names, final Optional<String> fileName,
            final Optional<String> path) {
        final FileDialog dialog = fileDialog(shell, SWT.SAVE, title, Optional.of(extensions), names, path);
        // With true, the dialog asks before replacing an existing file.
        dialog.setOverwrite(confirmOverwrite);
        fileName.ifPresent(dialog::setFileName);
        return dialog.open();
    }

    public static String chooseFile(final Shell shell, final String title, final boolean confirmOverwrite,
            final String[] extensions, final Optional<String[]> names, final Optional<String> fileName,
            final Optional<String> path) {
        return showSaveDialog(shell, title, confirmOverwrite, extensions, names, fileName, path);
    }

    /** A folder, or null on cancel. */
    public static File chooseDirectory(final Shell shell, final String title, final Optional<String> path) {
        final DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        path.ifPresent(dialog::setFilterPath);
        final String chosen = dialog.open();
        return chosen == null ? null : new File(chosen);
    }

    private static FileDialog fileDialog(final Shell shell, final int style, final String title,
            final Optional<String[]> extensions, final Optional<String[]> names, final Optional<String> path) {
        final FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        // Empty Optionals leave the dialog's own defaults in place.
        extensions.ifPresent(dialog::setFilterExtensions);
        names.ifPresent(dialog::setFilterNames);
        path.ifPresent(dialog::setFilterPath);
        return dialog;
    }

    // ---- tabs

    public static ExtendedTabFolder createTabFolder(final Composite parent) {
        return new ExtendedTabFolder(parent, true);
    }

    public static CTabItem addTabItem(final CTabFolder folder, final int style) {
        return new CTabItem(folder, style);
    }

    /** The tab item whose content is the control or one of its parents, or null. */
    public static CTabItem findTabItem(final Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            // Only a direct child of a CTabFolder can be a tab's content, so the climb stops at
            // the first such control whose item matches.
            if (c.getParent() instanceof CTabFolder) {
                for (final CTabItem item : ((CTabFolder) c.getParent()).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Selects the tab holding the control, in every folder up to the shell. */
    public static void selectTabItem(final Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            final CTabItem item = findTabItem(c);
            if (item == null) {
                return;
            }
            // Selects the tab in this folder, then continues above the folder, so nested folders
            // all show the control.
            item.getParent().setSelection(item);
            c = item.getParent();
        }
    }

    /** Shows the tab holding the control and brings its window to the front. */
    public static void reveal(final Control control) {
        selectTabItem(control);
        bringToFront(control);
    }

    public static void activate(final Control control) {
        reveal(control);
    }

    public static void activateTab(final Control control) {
        reveal(control);
    }

    // ---- tables

    /**
     * The sort direction to hand to {@link Table#setSortDirection(int)}: GTK draws the arrows the
     * other way round, so there UP and DOWN swap.
     */
    public static int correctSortDirection(final int direction) {
        if (!"gtk".equals(SWT.getPlatform())) {
            return direction;
        }
        // SWT.NONE and other values pass through unchanged.
        return direction == SWT.UP ? SWT.DOWN : direction == SWT.DOWN ? SWT.UP : direction;
    }

    public static DisplayState captureState(final Table table) {
        // Captures the scroll position and the selected row indices, so the same rows can be
        // restored after a refresh.
        return new DisplayState(table.getTopIndex(), table.getSelectionIndices());
    }

    public static void restoreState(final Table table, final DisplayState state) {
        if (state == null || isDisposed(table)) {
            return;
        }
        // Selecting first, because setSelection scrolls to the selection and would override the
        // top index set next.
        table.setSelection(state.getSelection());
        table.setTopIndex(state.getTopIndex());
    }

}
