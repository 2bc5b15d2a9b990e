package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The profiler's tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ProfilerView extends TabItemBase {

    /**
     * The parent and the SWT style go straight to TabItemBase.
     */
    protected ProfilerView(final Composite parent, final int style) {
        super(parent, style);
    }
}
