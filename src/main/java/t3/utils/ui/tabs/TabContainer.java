package t3.utils.ui.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.utils.state.StateHolder;

/**
 * One tab of a {@link TabArea}: title, icon, close button and the content it shows. A tab moved to
 * another area gets a new container; {@link #addReplaceListener} hears of the swap.
 */
public class TabContainer extends CTabItem {

    /**
     * Listeners are called in the order they were added.
     */
    private final List<BiConsumer<TabContainer, TabContainer>> replaceListeners = new ArrayList<>();
    private final List<BiConsumer<TabArea, TabContainer>> closeListeners = new ArrayList<>();
    private final List<BiConsumer<TabArea, TabContainer>> selectListeners = new ArrayList<>();
    private final List<BiConsumer<String, String>> renameListeners = new ArrayList<>();
    private final List<BiConsumer<TabContainer, StateHolder>> saveListeners = new ArrayList<>();
    private final Map<String, List<Consumer<Object>>> eventListeners = new HashMap<>();
    /**
     * null lets every close through.
     */
    private BiPredicate<TabArea, TabContainer> closeGuard;

    public TabContainer(final TabArea parent) {
        super(parent, SWT.NONE);
        // Every tab adds its own listener to the folder, which tells each listener of every close.
        final CTabFolder2Adapter closeButton = new CTabFolder2Adapter() {
            @Override
            public void close(final CTabFolderEvent event) {
                // Ignores closes of the other tabs.
                if (event.item != TabContainer.this) {
                    return;
                }
                if (!mayClose()) {
                    // Keeps the tab open.
                    event.doit = false;
                    return;
                }
                // Called before disposal, so the listeners still see the content.
                closeListeners.forEach(l -> l.accept(getTabFolder(), TabContainer.this));
                // the folder disposes the tab item; its content goes with it, as in close()
                if (getControl() != null) {
                    getControl().dispose();
                }
            }
        };
        // Fires for any selection in the folder, including showItem's own event; only this tab's
        // selection counts.
        final Listener selection = e -> {
            if (parent.getSelection() == this) {
                selectListeners.forEach(l -> l.accept(parent, this));
            }
        };
        parent.addCTabFolder2Listener(closeButton);
        parent.addListener(SWT.Selection, selection);
        // Removes this tab's folder listeners so a closed tab leaves none behind. Skipped when the
        // folder is already disposed.
        addDisposeListener(e -> {
            if (!parent.isDisposed()) {
                parent.removeCTabFolder2Listener(closeButton);
                parent.removeListener(SWT.Selection, selection);
            }
        });
    }

    /**
     * SWT's checkSubclass refuses subclasses of its widgets. This override allows this one.
     */
    @Override
    protected void checkSubclass() {
        // a plain CTabItem with a name of its own
    }

    public TabArea getTabFolder() {
        // The cast holds, because the constructor only takes a TabArea.
        return (TabArea) getParent();
    }

    public TabArea getTabArea() {
        return getTabFolder();
    }

    public TabArea getParentFolder() {
        return getTabFolder();
    }

    /** The content this tab shows, or null if it is not a tab content. */
    public TabItemBase getContent() {
        // The cast is checked first, so any other control gives null.
        return getControl() instanceof TabItemBase ? (TabItemBase) getControl() : null;
    }

    public Control getComponent() {
        return getControl();
    }

    public Control getWidget() {
        return getControl();
    }

    @Override
    public void setText(final String text) {
        final String old = getText();
        super.setText(text);
        // Listeners run only on a real change, with the old title as it was.
        if (!Objects.equals(old, text)) {
            renameListeners.forEach(l -> l.accept(old, text));
        }
    }

    /** Called with the old and the new title when the tab's title changes. */
    public void onRename(final BiConsumer<String, String> listener) {
        renameListeners.add(listener);
    }

    /** Called with the old and the new container when the content moves to another tab. */
    public void addReplaceListener(final BiConsumer<TabContainer, TabContainer> listener) {
        replaceListeners.add(listener);
    }

    public void addTabListener(final BiConsumer<TabContainer, TabContainer> listener) {
        addReplaceListener(listener);
    }

    public void setReplaceHandler(final BiConsumer<TabContainer, TabContainer> listener) {
        addReplaceListener(listener);
    }

    /** Called with the folder and this tab each time the tab is selected. */
    public void onSelected(final BiConsumer<TabArea, TabContainer> listener) {
        selectListeners.add(listener);
    }

    /** Asked with the folder and this tab before the user closes the tab; false keeps it open. */
    public void setCloseGuard(final BiPredicate<TabArea, TabContainer> guard) {
        this.closeGuard = guard;
    }

    /** Called with the folder and this tab when the user closes the tab. */
    public void addCloseListener(final BiConsumer<TabArea, TabContainer> listener) {
        closeListeners.add(listener);
    }

    /** Called with this tab and its content's state each time the open tabs are saved; it may add to the state. */
    public void addSaveListener(final BiConsumer<TabContainer, StateHolder> listener) {
        saveListeners.add(listener);
    }

    /** The content's state for saving, after the save listeners had their say; null if it keeps none. */
    StateHolder captureState() {
        // No content, or content that keeps no state, gives null, and no listener runs.
        final StateHolder state = getContent() == null ? null : getContent().getState();
        if (state != null) {
            // Listeners change the same state object that is returned.
            saveListeners.forEach(l -> l.accept(this, state));
        }
        return state;
    }

    /** Selects this tab in its folder (false leaves the selection as it is). */
    public void setSelected(final boolean selected) {
        if (selected) {
            getTabFolder().showItem(this);
        }
    }

    /** Closes the tab with its content, unless the close guard refuses; true if it closed. */
    public boolean close() {
        // Only the close guard and the content are asked.
        return close(false);
    }

    /** Closes the tab with its content; a forced close asks nobody. True if it closed. */
    public boolean close(final boolean force) {
        // A forced close skips both the guard and the content's confirmClose.
        if (!force && !mayClose()) {
            return false;
        }
        // Called before disposal, so the listeners still see the content.
        closeListeners.forEach(l -> l.accept(getTabFolder(), this));
        if (getControl() != null) {
            getControl().dispose();
        }
        // The item is disposed last, after its content.
        dispose();
        return true;
    }

    /** Asks the close guard, then the content. */
    private boolean mayClose() {
        // The content is asked only if the guard lets the close through.
        return (closeGuard == null || closeGuard.test(getTabFolder(), this))
                && (getContent() == null || getContent().confirmClose(false));
    }

    /** Called with the event's value each time the named event is fired on this tab. */
    public void addEventListener(final String event, final Consumer<Object> listener) {
        // A listener added twice runs twice.
        eventListeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    public void fireEvent(final String event, final Object value) {
        // An event with no listeners does nothing.
        eventListeners.getOrDefault(event, List.of()).forEach(l -> l.accept(value));
    }

    /** A panel opened from this tab's content (an IntelliShell on its collection) was created: the "PanelCreated" listeners hear of it. */
    public void onPanelCreated(final Control panel) {
        // The panel control is the event's value.
        fireEvent("PanelCreated", panel);
    }
}
