package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.LicenseChecker;
import t3.utils.state.StateHolder;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabContainer;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The "What's New" tab: the program's name and version. One at a time: {@link #getCurrent()} gives the open one.
 */
public class WhatsNewTab extends TabItemBase {

    /**
     * The last one made; each new tab replaces it here.
     */
    private static WhatsNewTab current;

    public static WhatsNewTab create(final TabArea parent) {
        return new WhatsNewTab(parent);
    }

    /** The tab of the open "What's New" tab; null when none is open. */
    public static TabContainer getCurrent() {
        // The cast needs the tab's parent to be a TabArea, which create always passes.
        return current == null || current.isDisposed() ? null : ((TabArea) current.getParent()).findItem(current);
    }

    private WhatsNewTab(final Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        new Label(this, SWT.WRAP).setText("What's new in " + LicenseChecker.getName() + " "
                + LicenseChecker.getVersionInfo().getVersion());
        current = this;
        // Clears current only while it is still this tab, so disposing an older tab doesn't forget
        // a newer open one.
        addDisposeListener(e -> current = current == this ? null : current);
    }

    @Override
    public StateHolder getState() {
        return null;
    }
}
