package t3.eldanex.gui.diagnostics;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The diagnostics tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class DiagnosticsTab extends TabItemBase {

    /**
     * Passes the parent and SWT style straight to TabItemBase.
     */
    protected DiagnosticsTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
