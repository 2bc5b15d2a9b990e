package t3.shell.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The shell editor tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ShellEditorTab extends TabItemBase {

    /**
     * Only subclasses construct it; both arguments go straight to TabItemBase.
     */
    protected ShellEditorTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
