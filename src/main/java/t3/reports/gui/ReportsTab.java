package t3.reports.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The reports tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ReportsTab extends TabItemBase {

    /**
     * Subclasses supply the content. The main window finds the tab by this type.
     */
    protected ReportsTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
