package t3.utils.ui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of a {@link TabArea}: title, icon, close button and the content it shows. A tab moved to
 * another area gets a new container; {@link #addReplaceListener} hears of the swap.
 */
public class TabContainer extends CTabItem {

    private final List<BiConsumer<TabContainer, TabContainer>> replaceListeners = new ArrayList<>();
    private BiPredicate<TabArea, TabContainer> closeGuard;

    public TabContainer(final TabArea parent) {
        super(parent, SWT.NONE);
    }

    @Override
    protected void checkSubclass() {
        // a plain CTabItem with a name of its own
    }

    public TabArea getTabFolder() {
        return (TabArea) getParent();
    }

    /** The content this tab shows. */
    public Control getContent() {
        return getControl();
    }

    public Control getComponent() {
        return getControl();
    }

    public Control getWidget() {
        return getControl();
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
        getParent().addListener(SWT.Selection, e -> {
            if (getParent().getSelection() == this) {
                listener.accept(getTabFolder(), this);
            }
        });
    }

    /** Asked with the folder and this tab before the user closes the tab; false keeps it open. */
    public void setCloseGuard(final BiPredicate<TabArea, TabContainer> guard) {
        if (closeGuard == null) {
            getParent().addCTabFolder2Listener(new CTabFolder2Adapter() {
                @Override
                public void close(final CTabFolderEvent event) {
                    if (event.item == TabContainer.this && !closeGuard.test(getTabFolder(), TabContainer.this)) {
                        event.doit = false;
                    }
                }
            });
        }
        this.closeGuard = guard;
    }

    /** Moves the content into a new tab of the target area; this tab goes away. */
    public TabContainer moveTo(final TabArea target) {
        final TabContainer moved = new TabContainer(target);
        moved.setText(getText());
        moved.setImage(getImage());
        moved.setShowClose(getShowClose());
        moved.replaceListeners.addAll(replaceListeners);
        moved.closeGuard = closeGuard;
        if (closeGuard != null) {
            moved.closeGuard = null;
            moved.setCloseGuard(closeGuard);
        }
        final Control content = getControl();
        setControl(null);
        if (content != null) {
            content.setParent(target);
            moved.setControl(content);
        }
        replaceListeners.forEach(l -> l.accept(this, moved));
        dispose();
        return moved;
    }
}
