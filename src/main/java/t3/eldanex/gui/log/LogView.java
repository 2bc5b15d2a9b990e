package t3.eldanex.gui.log;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The tab that shows the server's log. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class LogView extends TabItemBase {

    /**
     * Only the parent and style are given; no connection is passed on.
     */
    protected LogView(final Composite parent, final int style) {
        super(parent, style);
    }
}
