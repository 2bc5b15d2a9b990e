package t3.eldanex.gui.welcome;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The welcome tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class WelcomeTab extends TabItemBase {

    /**
     * Abstract: a subclass supplies the content; the style goes to TabItemBase.
     */
    protected WelcomeTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
