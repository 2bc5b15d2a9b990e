package t3.eldanex.gui.list;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ScriptControl;
import t3.utils.ui.tabs.TabItemBase;

/**
 * A script tab of the list view kind. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ListView extends TabItemBase implements ScriptControl {

    /**
     * Only the parent and style are given; no connection or database name is passed to the base
     * class.
     */
    protected ListView(final Composite parent, final int style) {
        super(parent, style);
    }

    /** Brings the main window's actions in step with this tab. */
    public abstract void refreshActions();
}
