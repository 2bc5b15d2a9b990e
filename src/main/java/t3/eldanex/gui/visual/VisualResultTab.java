package t3.eldanex.gui.visual;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * The visual query builder's result tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class VisualResultTab extends TabItemBase {

    /**
     * Abstract: a subclass supplies the content; the style goes on to TabItemBase.
     */
    protected VisualResultTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
