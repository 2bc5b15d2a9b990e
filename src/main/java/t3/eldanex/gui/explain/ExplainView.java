package t3.eldanex.gui.explain;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The tab that shows a query's plan. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ExplainView extends TabItemBase {

    /**
     * Passes the parent and SWT style straight to TabItemBase.
     */
    protected ExplainView(final Composite parent, final int style) {
        super(parent, style);
    }
}
