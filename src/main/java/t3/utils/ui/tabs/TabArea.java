package t3.utils.ui.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

/**
 * The tab folder of the main window (and of each window tabs are moved into): tab contents are
 * made inside it and shown by their {@link TabContainer}.
 */
public class TabArea extends CTabFolder {

    /** Every live area, the main window's first. */
    private static final List<TabArea> AREAS = new ArrayList<>();

    /**
     * A no-op by default, so areas made with the plain constructor can still open windows.
     */
    private Consumer<TabWindow> windowCreator = window -> {
    };

    public TabArea(final Composite parent, final int style) {
        super(parent, style);
        // Added on creation and removed on dispose, so the list holds only live areas in creation
        // order.
        AREAS.add(this);
        addDisposeListener(e -> AREAS.remove(this));
    }

    /**
     * The main window's tab area. The creator is told of each further window that tabs are moved
     * into (or restored into), so it can give the window its menus.
     */
    public static TabArea create(final Composite parent, final Consumer<TabWindow> windowCreator) {
        final TabArea area = new TabArea(parent, SWT.BORDER | SWT.CLOSE);
        area.windowCreator = windowCreator;
        area.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        return area;
    }

    /** The tab areas of all open windows, the main window's first. */
    public static List<TabArea> getAllWindows() {
        // A copy, so callers may iterate while windows open or close.
        return new ArrayList<>(AREAS);
    }

    public static List<TabArea> getAll() {
        return getAllWindows();
    }

    /** Refreshes the content of every tab of every window. */
    public static void refreshAll() {
        // Tabs whose control is not a TabItemBase have no content and are skipped.
        AREAS.forEach(area -> Arrays.stream(area.getTabs()).map(TabContainer::getContent)
                .filter(content -> content != null).forEach(TabItemBase::refresh));
    }

    /** The tab area of a window, or null if it has none. */
    public static TabArea of(final Shell shell) {
        // Matches by identity of the shell; an unknown shell gives null.
        return AREAS.stream().filter(a -> a.getShell() == shell).findFirst().orElse(null);
    }

    /** Opens a further window with a tab area of its own. */
    public TabWindow openWindow() {
        // A top-level window on the same display, with a title, border and trim buttons.
        final Shell shell = new Shell(getDisplay(), SWT.SHELL_TRIM);
        shell.setText(getShell().getText());
        shell.setLayout(GridLayoutBuilder.fillDefaults().create());
        // Made with the same creator, so windows opened from this one also get their menus.
        final TabArea area = create(shell, windowCreator);
        final TabWindow window = new TabWindow(shell, area);
        // Runs before the window opens, so the menus are there when it shows.
        windowCreator.accept(window);
        // Opens at the same size as the window it came from.
        shell.setSize(getShell().getSize());
        shell.open();
        return window;
    }

    /** The area of the window the user works in (this one if that window has none): where new tabs open. */
    public TabArea getActiveArea() {
        // null when no window of this display has focus.
        final Shell active = getDisplay().getActiveShell();
        final TabArea area = active == null ? null : of(active);
        return area != null ? area : this;
    }

    /**
     * Same as getActiveArea, as are getFolder, getTabManager, getComposite, getDocument and
     * newSlot.
     */
    public TabArea getActiveTabFolder() {
        return getActiveArea();
    }

    public TabArea getFolder() {
        return getActiveArea();
    }

    public TabArea getTabManager() {
        return getActiveArea();
    }

    /** The composite new tab contents are made in. */
    public TabArea getComposite() {
        return getActiveArea();
    }

    /** The area whose selected tab the editor actions work on: the active one. */
    public TabArea getDocument() {
        return getActiveArea();
    }

    /** The area a new tab goes to; make the content in it, then its container with createContainer. */
    public TabArea newSlot() {
        return getActiveArea();
    }

    /** The area that holds this one's tabs: itself. */
    public TabArea getHost() {
        return this;
    }

    /**
     * Same as getHost.
     */
    public TabArea getTabArea() {
        return this;
    }

    /** A new tab at the end of the area, selected at once if asked. */
    public TabContainer createItem(final TabArea area, final boolean select) {
        // The tab goes at the end of the area passed in, which need not be this one.
        final TabContainer item = new TabContainer(area);
        // Pass false and call add() once the content is set, so the tab is not shown empty.
        if (select) {
            area.showItem(item);
        }
        return item;
    }

    public TabContainer createContainer(final TabArea area, final boolean select) {
        return createItem(area, select);
    }

    public TabContainer createContainer(final TabArea area) {
        return createItem(area, false);
    }

    public TabContainer createTab(final TabArea area) {
        return createItem(area, false);
    }

    public TabContainer addTab(final TabArea area, final boolean select) {
        return createItem(area, select);
    }

    /** Shows a new tab once its content is set. */
    public void add(final TabContainer item) {
        // Shown in the item's own area, which may belong to another window.
        item.getTabFolder().showItem(item);
    }

    public TabContainer[] getTabs() {
        // Only TabContainer items count; any other items are left out.
        return Arrays.stream(getItems()).filter(TabContainer.class::isInstance).map(TabContainer.class::cast)
                .toArray(TabContainer[]::new);
    }

    /** The selected tab, or null. */
    public TabContainer getSelectedTab() {
        // A selected item that is not a TabContainer also gives null.
        return getSelection() instanceof TabContainer ? (TabContainer) getSelection() : null;
    }

    public TabContainer getActiveTab() {
        return getSelectedTab();
    }

    public TabContainer getContainer() {
        return getSelectedTab();
    }

    /** The selected tab's content, or null. */
    public TabItemBase getActiveContent() {
        final TabContainer selected = getSelectedTab();
        return selected == null ? null : selected.getContent();
    }

    /** The selected tab's content if it is of the type, else null. */
    public <T> T getComponent(final Class<T> type) {
        final TabItemBase content = getActiveContent();
        // null also when no tab is selected.
        return type.isInstance(content) ? type.cast(content) : null;
    }

    /** The tab showing the content, or null. */
    public TabContainer findItem(final Control content) {
        for (final TabContainer item : getTabs()) {
            // Compared by identity.
            if (item.getControl() == content) {
                return item;
            }
        }
        return null;
    }

    public void showItem(final TabContainer item) {
        setSelection(item);
        // setSelection does not notify; listeners learn of the change as from a click
        final Event event = new Event();
        event.item = item;
        notifyListeners(SWT.Selection, event);
        // This runs after the listeners have handled the new selection.
        UiUtils.bringToFront(this);
    }

    public void selectTab(final TabContainer item) {
        // Runs on the item's own area, not necessarily this one.
        item.getTabFolder().showItem(item);
    }

    public void showTab(final TabContainer item) {
        selectTab(item);
    }

    public void showTab(final Control content) {
        final TabContainer item = findItem(content);
        // Content that no tab of this area shows is ignored.
        if (item != null) {
            showItem(item);
        }
    }

    public void activate(final Control content) {
        showTab(content);
    }

    /** Closes every tab of every window, with its content. */
    public void closeAll() {
        // Collected into a list first, since disposing tabs changes each area's items. No close
        // guard, content or close listener is asked.
        for (final TabContainer item : getAllWindows().stream().flatMap(a -> Arrays.stream(a.getTabs())).toList()) {
            // A tab may have no control.
            if (item.getControl() != null) {
                item.getControl().dispose();
            }
            item.dispose();
        }
    }
}
