package t3.eldanex.gui.tables;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The tables tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class TablesTab extends TabItemBase {

    /**
     * Only passes the style on; subclasses build the content.
     */
    protected TablesTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
