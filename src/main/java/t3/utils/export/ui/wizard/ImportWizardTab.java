package t3.utils.export.ui.wizard;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ui.tabs.TabItemBase;

/**
 * An import wizard opened in a tab. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class ImportWizardTab extends TabItemBase {

    /**
     * Abstract, so only a subclass can be opened. Parent and style go to TabItemBase.
     */
    protected ImportWizardTab(final Composite parent, final int style) {
        super(parent, style);
    }
}
