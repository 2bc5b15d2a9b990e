/*
 * A tab with no options of its own: getState reports no state and returns null.
 */
package t3.utils.export.importers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The tab a saved diagram opens in.
 */
public class DiagramTab extends TabItemBase {

    public DiagramTab(final Composite parent) {
        super(parent, SWT.NONE);
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
