package t3.eldanex.gui.favorites;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The favorites tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class FavoritesTab extends TabItemBase {

    /**
     * Passes the parent and SWT style straight to TabItemBase.
     */
    protected FavoritesTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
